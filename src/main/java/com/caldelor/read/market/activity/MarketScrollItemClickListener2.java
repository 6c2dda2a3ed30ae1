package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

class MarketScrollItemClickListener2 implements AdapterView.OnItemClickListener {
	
	final MarketScrollActivity activity;
	
	MarketScrollItemClickListener2(MarketScrollActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		activity.openBanner(activity.reserveList, position);
	}
}

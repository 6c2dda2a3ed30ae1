/*
 * Passes the tapped banner's gallery position, together with the activity's galleryBannerList, to
 * the activity's openBanner.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

class MarketScrollBannerClickListener implements AdapterView.OnItemClickListener {
	
	final MarketScrollActivity activity;
	
	MarketScrollBannerClickListener(MarketScrollActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		activity.openBanner(activity.galleryBannerList, position);
	}
}

/*
 * Marks the selected banner's dot as clicked and the other dots as normal. Nothing changes while
 * that position's dot is still null.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.activity.R;

class MarketScrollBannerSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final MarketScrollActivity activity;
	
	MarketScrollBannerSelectedListener(MarketScrollActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		// The dots are made by the first MarketScrollGalleryHandler tick.
		if (activity.dots[position] == null) return;
		// Indices 0 to 2 are walked. The selected dot is set to clicked on every pass and each
		// other dot is set to normal.
		for (int i = 0; i < 3; i ++) {
			activity.dots[position].setBackgroundResource(R.drawable.iv_gg_click);
			if (position != i) {
				activity.dots[i].setBackgroundResource(R.drawable.iv_gg_normal);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
		
	}
	
}

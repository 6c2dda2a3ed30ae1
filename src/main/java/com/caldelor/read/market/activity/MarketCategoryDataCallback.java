/*
 * Handles the category tab result by its code. A null result or code "3" shows the no-network
 * layout; "1" only toasts; "2" toasts, shows no-network and makes the activity the retry button's
 * click listener. Any other code hides no-network and shows the category data.
 */
package com.caldelor.read.market.activity;

import android.view.View;

import com.caldelor.android.activity.MyBaseActivity;

import java.util.List;
import java.util.Map;

class MarketCategoryDataCallback implements MyBaseActivity.ResultCallback {
	final MarketScrollActivity activity;
	
	MarketCategoryDataCallback(MarketScrollActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onResult(Object resultData) {
		showResult((Map) resultData);
	}
	
	@SuppressWarnings("unchecked")
	public void showResult(Map resultMap){
		// Set before any check, so tab 2 counts as current even when loading failed.
		activity.currentTab = 2;
		
		if (resultMap == null) {
			activity.noNetworkLayout.setVisibility(View.VISIBLE);
			return;
		}
		if (resultMap.get("code").equals("3")) {
			activity.noNetworkLayout.setVisibility(View.VISIBLE);
			return;
		}
		if(resultMap.get("code").equals("1")){
			activity.showToast("");
			return;
		}
		
		if (resultMap.get("code").equals("2")) {
			activity.showToast("");
			activity.noNetworkLayout.setVisibility(View.VISIBLE);
			activity.retryButton.setOnClickListener(activity);
			return;
		}
		
		activity.noNetworkLayout.setVisibility(View.GONE);
		activity.categoryList = (List) resultMap.get("data");
		if (activity.categoryAdapter == null) {
			// Created only once, with item type 1, which MarketScrollListImageCallback maps back
			// to categoryAdapter; later results reuse it.
			activity.categoryAdapter = activity.new CategoryListAdapter(1);
		}
		activity.categoryListView.setAdapter(activity.categoryAdapter);
	}
}

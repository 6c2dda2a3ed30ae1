/*
 * Handles the rank tab with the same code handling as the category tab, recording tab 3 as
 * current. A null result or "3" shows no-network; "1" toasts; "2" toasts and gives the retry
 * button the activity as listener. Any other code hides no-network and sets the rank list.
 */
package com.caldelor.read.market.activity;

import android.view.View;

import com.caldelor.android.activity.MyBaseActivity;

import java.util.List;
import java.util.Map;

class MarketRankDataCallback implements MyBaseActivity.ResultCallback {
	final MarketScrollActivity activity;
	
	MarketRankDataCallback(MarketScrollActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onResult(Object resultData) {
		showResult((Map) resultData);
	}
	
	@SuppressWarnings("unchecked")
	public void showResult(Map resultMap){
		activity.currentTab = 3;
		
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
		activity.rankList = (List) resultMap.get("data");
		if (activity.rankAdapter == null) {
			// Created only once, with item type 2, which MarketScrollListImageCallback maps to
			// rankAdapter; it is set on topListView after every successful result.
			activity.rankAdapter = activity.new CategoryListAdapter(2);
		}
		activity.topListView.setAdapter(activity.rankAdapter);
	}
}

/*
 * Handles the keyword tab and records tab 4 as current. A null list shows the no-network layout
 * and hides the change-word layout. Otherwise the list is stored on the activity, laid into
 * keywordsFlow by fillKeywords, and keywordsFlow.setMode(1) is called.
 */
package com.caldelor.read.market.activity;

import android.view.View;

import com.caldelor.android.activity.MyBaseActivity;

import java.util.List;

class MarketKeywordDataCallback implements MyBaseActivity.ResultCallback {
	final MarketScrollActivity activity;
	
	MarketKeywordDataCallback(MarketScrollActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onResult(Object resultData) {
		handleList((List) resultData);
	}
	
	@SuppressWarnings("unchecked")
	public void handleList(List list){
		activity.currentTab = 4;
		
		if (list == null) {
			activity.noNetworkLayout.setVisibility(View.VISIBLE);
			activity.changeWordLayout.setVisibility(View.GONE);
			return;
		}
		activity.noNetworkLayout.setVisibility(View.GONE);
		
		activity.searchKeywords = list;
		MarketScrollActivity.fillKeywords(activity.keywordsFlow, activity.searchKeywords);
		activity.keywordsFlow.setMode(1);
		
	}
}

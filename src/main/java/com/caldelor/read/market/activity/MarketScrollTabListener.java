/*
 * Switches the market pager's tab and loads a tab's data on first visit. The category (1), rank
 * (2) and search keyword (3) lists are fetched only while empty, so later visits reuse what is
 * held, and index 0 only switches the tab.
 */
package com.caldelor.read.market.activity;

import com.caldelor.read.market.view.PagerView;

class MarketScrollTabListener implements PagerView.TabListener {

	MarketScrollTabListener(MarketScrollActivity activity) {
		this.activity = activity;
	}

	private final MarketScrollActivity activity;

	@Override
	public void onTabSelected(int index) {
		activity.switchTab(index);

		switch (index) {
		case 1:
			if (activity.categoryList.size() == 0) {
				activity.fetchData(activity.categoryLoader, activity.categoryCallback);
			}
			break;
		case 2:
			if (activity.rankList.size() == 0) {
				activity.fetchData(activity.rankLoader, activity.rankCallback);
			}
			break;
		case 3:
			if (activity.searchKeywords.size() == 0) {
				activity.fetchData(activity.searchLoader, activity.searchCallback);
			}
			// fillKeywords runs right after fetchData is called, using whatever keywords are held
			// at that moment.
			MarketScrollActivity.fillKeywords(activity.keywordsFlow, activity.searchKeywords);
			activity.keywordsFlow.setMode(1);
			break;
		}
	}

	@Override
	public void onBack() {
		activity.finish();
	}
}

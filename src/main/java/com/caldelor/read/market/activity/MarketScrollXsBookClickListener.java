/*
 * Opens BookInfoActivity with the tapped book's id as the int extra. The book is taken from the
 * first three entries of xsRecommendBooks, so grid positions 0 to 2 map onto those books.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.read.market.model.Detail;

class MarketScrollXsBookClickListener implements AdapterView.OnItemClickListener {

	MarketScrollXsBookClickListener(MarketScrollActivity activity) {
		this.activity = activity;
	}

	private final MarketScrollActivity activity;

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Detail book = activity.xsRecommendBooks.subList(0, 3).get(position);
		int bookId = book.getId();
		ActivityUtils.startWithIntExtra(activity, BookInfoActivity.class, bookId);
	}
}

/*
 * Opens BookInfoActivity with the tapped book's id as the int extra. The book is taken from the
 * first three entries of recommendBooks, so grid positions 0 to 2 map onto those books.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.utils.ActivityUtils;

class MarketScrollJpBookClickListener implements AdapterView.OnItemClickListener {
	
	final MarketScrollActivity activity;
	
	MarketScrollJpBookClickListener(MarketScrollActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		ActivityUtils.startWithIntExtra(activity, BookInfoActivity.class, 
				activity.recommendBooks.subList(0, 3).get(position).getId());
	}
}

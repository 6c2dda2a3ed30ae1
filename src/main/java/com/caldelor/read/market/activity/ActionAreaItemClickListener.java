/*
 * Opens the book-info screen for a tapped recommended book, passing that book's id as an int
 * extra.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.ActivityUtils;

class ActionAreaItemClickListener implements AdapterView.OnItemClickListener {

	final ActionAreaActivity activity;
	
	ActionAreaItemClickListener(ActionAreaActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are offset by one, so position 1 reads recommendBooks index 0, and position 0
		// would give index -1.
		int index = position - 1;
		int bookId = ((Book) activity.recommendBooks.get(index)).getId();
		ActivityUtils.startWithIntExtra(activity, BookInfoActivity.class,
				bookId);
	}
}

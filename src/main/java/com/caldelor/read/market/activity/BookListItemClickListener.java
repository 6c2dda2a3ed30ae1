/*
 * Opens the detail screen for a tapped book: the row position indexes the owner activity's book
 * list, and that book's id goes to BookInfoActivity as an int extra.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.ActivityUtils;

class BookListItemClickListener implements AdapterView.OnItemClickListener {

	private final AdviseListCallback owner;

	BookListItemClickListener(AdviseListCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position is used directly as a list index, so the list view must show books in the
		// same order as this list.
		Book book = owner.activity.books.get(position);
		int bookId = book.getId();
		ActivityUtils.startWithIntExtra(owner.activity, BookInfoActivity.class, bookId);
	}
}

/*
 * Stores a loaded book on the book info activity and on the app, then binds its details; a null
 * book shows a toast and closes the activity.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.LogUtil;

class BookInfoLoadCallback implements MyBaseActivity.ResultCallback {
	
	final BookInfoActivity activity;

	BookInfoLoadCallback(BookInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onResult(Object obj) {
		Book book = (Book) obj;
		onBookLoaded(book);
	}

	public void onBookLoaded(Book book) {
		activity.book = book;
		if (activity.book != null) {
			ReaderApp.instance.userData = activity.book;
			activity.timestamp = activity.book.getSize();
			// Without chapters, recommendBooks keeps whatever it held before.
			if (activity.book.getChapters()!= null){
				activity.recommendBooks = activity.book.getChapters();
			}
			// Runs last, after timestamp and recommendBooks are set.
			activity.bindBookInfo();
		} else {
			LogUtil.showToast(activity.getApplicationContext(), "这本书暂无详情");
			activity.finish();
		}
	}
	
}

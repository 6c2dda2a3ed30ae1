/*
 * Fills BookShelfActivity's shelf. doInBackground reads every book from userManager into
 * loadedBooks, appends one selected placeholder Book and sleeps for delay. onPostExecute then
 * copies loadedBooks into books and binds or refreshes the grid adapter. All state lives in the
 * activity's fields, so onPostExecute sees whatever the background step left in loadedBooks.
 */
package com.caldelor.android.activity;

import android.os.SystemClock;

import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.LoadTask;

import java.util.ArrayList;

class BookShelfLoadTask extends LoadTask {

    final BookShelfActivity shelfActivity;
	private final long delay;

    BookShelfLoadTask(BookShelfActivity bookshelfactivity, AppManager appmanager, long delay) {
        super(appmanager);
        shelfActivity = bookshelfactivity;
        this.delay=delay;
    }

	@Override
	public void onPreExecute() {
		 LogUtil.log("initBookData");
	}

	@Override
	public void onPostExecute() {
		// A null loadedBooks leaves the books list that was already shown in place.
		if(shelfActivity.loadedBooks!=null){
			shelfActivity.books=shelfActivity.loadedBooks;
		}
		
		// The adapter is built and attached on the first run only; later runs just notify it of
		// the new list.
		if (shelfActivity.gridAdapter == null) {
			shelfActivity.gridAdapter = shelfActivity.new GridPageAdapter();
			shelfActivity.bookListView.setAdapter(shelfActivity.gridAdapter);
		}
		shelfActivity.gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void doInBackground() {
		shelfActivity.loadedBooks = shelfActivity.userManager.getAllBooks();
		// trailing entry that stands for the "add book" slot
		Book add = new Book();
		add.setSelected(true);
		// A null result from getAllBooks becomes an empty list, so the shelf then holds only the
		// placeholder.
		if (shelfActivity.loadedBooks == null) {
			shelfActivity.loadedBooks = new ArrayList();
		}
		shelfActivity.loadedBooks.add(add);
		// Holds the background pass for delay milliseconds; a delay of 0 returns at once.
		SystemClock.sleep(delay);
	}
}

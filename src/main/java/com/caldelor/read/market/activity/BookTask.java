/*
 * Runs through LoadTask in three steps: it shows progress, then refreshes the book and saves the
 * chapter list under bookId in doInBackground, then starts the chapter download.
 * downloadCurrentChapter runs only after refreshBook has returned.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;

/**
 * Puts the book on the shelf and files its catalogue, then fetches the tapped chapter.
 */
class BookTask extends LoadTask {

	final ChapterActivity activity;

	BookTask(ChapterActivity activity, AppManager manager) {
		super(manager);
		this.activity = activity;
	}

	@Override
	public void onPreExecute() {
		activity.showProgress();
	}

	@Override
	public void doInBackground() {
		activity.refreshBook();
		ReaderApp.instance.saveListAsync(activity.chapters, activity.bookId);
	}

	@Override
	public void onPostExecute() {
		activity.downloadCurrentChapter();
	}
}

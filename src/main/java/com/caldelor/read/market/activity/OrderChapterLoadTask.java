/*
 * doInBackground reads the order screen's chapters from the local book store when a local book
 * exists. onPostExecute then shows them if any were found. Otherwise it asks the activity to fetch
 * them when a network is available, or it hides the progress and shows a toast when there is none.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.read.market.params.NetworkUtils;

import java.util.List;

class OrderChapterLoadTask extends LoadTask {

	/**
	 * This is filled by doInBackground and copied to the activity in onPostExecute. It stays null
	 * when localBook is null.
	 */
	List chapters;
	final OrderChapterActivity activity;
	
	OrderChapterLoadTask(OrderChapterActivity activity, AppManager appManager) {
		super(appManager);
		this.activity = activity;
	}
	
	@Override
	public void onPreExecute() {
		activity.showProgress();
	}

	@Override
	public void onPostExecute() {
		activity.chapters = chapters;
		if (activity.chapters != null) {
			// Only this branch and the offline branch hide the progress; the fetch branch leaves
			// it showing.
			activity.hideProgress();
			activity.dirCountText.setText(
					activity.book.getName() + "" + activity.chapters.size() + "");
			// This is the same select-all setup the chapter-list callback uses: every chapter is
			// checked and selectedCount equals the list size.
			activity.allChecked = true;
			activity.selectAllBox.setChecked(activity.allChecked);
			activity.selectedCount = activity.chapters.size();
			activity.adapter.notifyDataSetChanged();
		}
		else if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
			activity.fetchData(activity.loadTask, activity.loadCallback);
		}
		// 无网络
		else {
			activity.hideProgress();
			activity.showToast("");
		}
	}

	@Override
	public void doInBackground() {
		if (activity.localBook != null) {
			chapters = activity.bookStore.getChapters(activity.localBook.getBookIdValue().intValue());

		}
	}
}

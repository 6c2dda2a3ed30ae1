/*
 * Handles the trial chapter load for the book info activity: a loaded chapter is kept as the trial
 * chapter and leads on to loading recommendations, while a null result shows a toast.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.utils.LogUtil;

class BookChapterLoadCallback implements MyBaseActivity.ResultCallback {
	
	final BookInfoActivity activity;

	BookChapterLoadCallback(BookInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onResult(Object obj) {
		Chapter chapter = (Chapter) obj;
		onChapterLoaded(chapter);
	}

	public void onChapterLoaded(Chapter chapter) {
		if (chapter != null) {
			activity.hideProgress();
			activity.trialChapter = chapter;
			LogUtil.log("BookInfoActivity:callBackChapterContent:"
					+ activity.trialChapter);
			// Auto-rotate is set and recommendations are loaded only once trialChapter has been
			// stored.
			ReaderApp.instance.autoRotate = true;
			activity.loadRecommendations();
		} else {
			LogUtil.showToast(activity.getApplicationContext(), "没获取到内容..");
			activity.hideProgress();
		}
	}
	
}

/*
 * Hides the progress indicator in every case. A null result then only toasts that there is no
 * chapter list; otherwise the chapters are stored on the activity and the activity is asked to
 * show them.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.model.Chapters;

/**
 * Receives the catalogue (ChapterListParser) and shows it.
 */
class ChapterLoadCallback implements MyBaseActivity.ResultCallback {

	final ChapterActivity activity;

	ChapterLoadCallback(ChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object obj) {
		Chapters result = (Chapters) obj;
		activity.hideProgress();
		if (result == null) {
			LogUtil.showToast(activity.getApplicationContext(), "暂无章节列表");
		} else {
			activity.chapters = result.getChapters();
			// Called after the assignment, because the adapter reads activity.chapters.
			activity.showChapterList();
		}
	}
}

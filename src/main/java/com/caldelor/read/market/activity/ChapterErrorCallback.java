/*
 * Always hides the activity's progress; on a null answer it also shows a toast saying that no
 * chapter list exists, and any other answer is otherwise ignored.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.utils.LogUtil;

class ChapterErrorCallback implements MyBaseActivity.ResultCallback {

	final ChapterActivity activity;

	ChapterErrorCallback(ChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object obj) {
		activity.hideProgress();
		if (obj == null) {
			LogUtil.showToast(activity.getApplicationContext(), "暂无章节列表");
		}
	}
}

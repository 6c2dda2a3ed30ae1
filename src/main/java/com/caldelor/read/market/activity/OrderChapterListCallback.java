/*
 * Receives the chapter list for the order screen and always hides the progress. On a non-null
 * result it stores the chapters, shows the book name with the chapter count, selects every chapter
 * and refreshes the adapter. A null result shows a toast instead.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.model.Chapters;

class OrderChapterListCallback implements MyBaseActivity.ResultCallback {
	final OrderChapterActivity activity;
	
	OrderChapterListCallback(OrderChapterActivity activity){
		this.activity = activity;
	}

	@Override
	public void onResult(Object resultData) {
		handleChapters((Chapters) resultData);
	}
	
	public void handleChapters(Chapters resultChapters){
		activity.hideProgress();
		if (resultChapters != null) {
			activity.chapters = resultChapters.getChapters();
			int explain = resultChapters.getExplain();
			LogUtil.log("" + explain);
			// The switch has only a default branch, so every explain value takes the same path,
			// and explain itself is only logged.
			switch (explain) {
			default:
				LogUtil.log("ChapterActivity:callBackChapter"
						+ String.valueOf(activity.chapters));
				activity.dirCountText.setText(
						activity.book.getName() + ""
								+ activity.chapters.size() + "");
				activity.allChecked = true;
				activity.selectAllBox.setChecked(activity.allChecked);
				// Selecting all sets selectedCount to the list size, the same state the item-click
				// listener treats as select-all.
				activity.selectedCount = activity.chapters.size();
				activity.adapter.notifyDataSetChanged();
				break;
			}
		} else {
			LogUtil.showToast(activity.getApplicationContext(), "暂无章节列表");
		}
	}
	
}

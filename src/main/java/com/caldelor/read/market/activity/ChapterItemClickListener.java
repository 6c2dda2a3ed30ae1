/*
 * Records the tapped chapter and its start offset on the activity, then starts BookTask, which
 * stores the book before the chapter is fetched.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.entity.Chapter;

/**
 * A tap on a catalogue row stores the book on the shelf and then fetches that chapter.
 */
class ChapterItemClickListener implements AdapterView.OnItemClickListener {

	final ChapterActivity activity;

	ChapterItemClickListener(ChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedIndex = position;
		// position indexes chapters directly, so the list must have no header row; a header would
		// shift every tap by one.
		activity.selectedChapter = (Chapter) activity.chapters.get(position);
		activity.pendingChapter = activity.selectedChapter;
		// The chapter's word start is stored as the offset for the download that follows.
		activity.offset = activity.pendingChapter.getWordStart();
		activity.startBookTask();
	}
}

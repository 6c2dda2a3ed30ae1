/*
 * Maps a tap in the bookmark list to a reader position, using the tapped row's index.
 */
package com.caldelor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.entity.Bookmark;

/**
 * A tapped bookmark reopens the reader at the page it marks (its time holds the begin position).
 */
class BookMarkItemClickListener implements AdapterView.OnItemClickListener {
    final BookMarkActivity activity;

    BookMarkItemClickListener(BookMarkActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The index is used directly on bookMarkItems, so that list must be the adapter's rows in
        // the same order. The time value is stored before jumpToChapter is called.
        activity.chapterBeginPos = ((Bookmark) activity.bookMarkItems.get(position)).getTime();
        activity.jumpToChapter();
    }
}

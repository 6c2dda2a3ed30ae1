/*
 * Records which bookmark a long press is aimed at and opens the delete confirmation.
 */
package com.caldelor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.entity.Bookmark;

/**
 * A long press on a bookmark asks whether to delete it.
 */
class BookMarkLongClickListener implements AdapterView.OnItemLongClickListener {
    final BookMarkActivity activity;

    BookMarkLongClickListener(BookMarkActivity activity) {
        this.activity = activity;
    }

    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // The bookmark's time value is stored as deleteBookmarkId, so the time acts as the
        // bookmark's key here. It is read from bookMarkItems by list position.
        activity.deleteBookmarkId = ((Bookmark) activity.bookMarkItems.get(position)).getTime();
        activity.showDeleteDialog();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}

/*
 * Turns a cancel of the bookmark screen's progress dialog into two steps on the activity: it
 * raises a flag that the chapter parse checks, then it closes the screen.
 */
package com.caldelor.android.activity;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the chapter scan and closes the screen.
 */
class BookMarkCancelListener implements DialogInterface.OnCancelListener {
    final BookMarkActivity activity;

    BookMarkCancelListener(BookMarkActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.parseCancelled = true;
        activity.finish();
    }
}

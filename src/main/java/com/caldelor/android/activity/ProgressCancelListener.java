/*
 * Cancel handler with an empty body. Cancelling the shelf's progress dialog only dismisses the
 * dialog and runs nothing else.
 */
package com.caldelor.android.activity;

import android.content.DialogInterface;

/**
 * Replaces FinishOnCancelListener on the shelf: a cancelled progress leaves the shelf open.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final BookShelfActivity activity;

    ProgressCancelListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
    }
}

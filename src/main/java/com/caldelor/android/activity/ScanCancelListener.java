/*
 * Only raises the cancelled flag; the book being imported at the moment of the cancel is not
 * interrupted.
 */
package com.caldelor.android.activity;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the import before its next book.
 */
class ScanCancelListener implements DialogInterface.OnCancelListener {
    final ScanLocalActivity activity;

    ScanCancelListener(ScanLocalActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.cancelled = true;
    }
}

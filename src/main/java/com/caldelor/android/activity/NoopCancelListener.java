/*
 * Ignores dialog cancellation, leaving the reading activity and its state as they were.
 */
package com.caldelor.android.activity;

import android.content.DialogInterface;

class NoopCancelListener implements DialogInterface.OnCancelListener {
    final ReadActivity activity;

    NoopCancelListener(ReadActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
    }
}

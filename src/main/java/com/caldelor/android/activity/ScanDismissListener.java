/*
 * The body is empty; on message 0, ScanHandler hides the dialog and closes the screen itself.
 */
package com.caldelor.android.activity;

import android.content.DialogInterface;

/**
 * Registered on the scan screen's progress dialog; closing the dialog needs no further step.
 */
class ScanDismissListener implements DialogInterface.OnDismissListener {
    final ScanLocalActivity activity;

    ScanDismissListener(ScanLocalActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {
    }
}

/*
 * Finishes the owning activity as soon as its dialog is cancelled.
 */
package com.caldelor.android.activity;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final MyBaseActivity activity;

    FinishOnCancelListener(MyBaseActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}

/*
 * Runs on the handler's thread and turns the import task's end signal into hiding the dialog and
 * finishing the screen. Any other message code is ignored.
 */
package com.caldelor.android.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Told by the import task that it has ended (what 0): the dialog closes and so does the screen,
 * and the shelf reloads because the import set offlineMode.
 */
class ScanHandler extends Handler {
    final ScanLocalActivity activity;

    ScanHandler(ScanLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.hideProgress();
            activity.finish();
        }
    }
}

/*
 * Reloads the current book on the reading screen for every message it receives, whatever the
 * message holds.
 */
package com.caldelor.android.activity;

import android.os.Handler;
import android.os.Message;

class ReadActivityHandler extends Handler {
    final ReadActivity activity;

    ReadActivityHandler(ReadActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        activity.reloadBook();
    }
}

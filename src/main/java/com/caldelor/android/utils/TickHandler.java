/*
 * Calls PeriodicTask.onTimeout on this handler's Looper thread for each message with what 8, the
 * message TickRunnable sends after each onTick.
 */
package com.caldelor.android.utils;

import android.os.Handler;
import android.os.Message;

class TickHandler extends Handler {
    TickHandler(PeriodicTask task) {
        owner = task;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 8) {
            owner.onTimeout();
        }
    }

    final PeriodicTask owner;
}

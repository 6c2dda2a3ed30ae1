/*
 * Clears the bookshelf's exitPending flag three seconds after the thread starts, so the pending
 * state lasts only for that time.
 */
package com.caldelor.android.activity;

import android.os.SystemClock;

class ExitResetThread extends Thread {
    final BookShelfActivity activity;

    ExitResetThread(BookShelfActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SystemClock.sleep(3000L);
        activity.exitPending = false;
    }
}

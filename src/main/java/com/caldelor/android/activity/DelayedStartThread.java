/*
 * Sleeps three seconds on its own thread, then posts message 3 to the splash handler, which
 * handles the navigation on the UI thread.
 */
package com.caldelor.android.activity;

import android.os.SystemClock;

/**
 * Leaves the splash 3 s after the version check was sent.
 */
class DelayedStartThread extends Thread {
    final SplashActivity activity;

    DelayedStartThread(SplashActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SystemClock.sleep(3000L);
        activity.splashHandler.sendEmptyMessage(3);
    }
}

package com.caldelor.android.activity;

import android.os.SystemClock;

class SplashDelayThread extends Thread {
    final BookShelfActivity activity;

    SplashDelayThread(BookShelfActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SystemClock.sleep(3000L);
        activity.exitPending = false;
    }
}

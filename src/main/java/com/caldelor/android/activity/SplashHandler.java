/*
 * Performs the single navigation out of the splash on the handler's thread when message 3 arrives,
 * whether the animation listener or DelayedStartThread sent it.
 */
package com.caldelor.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Message 3 leaves the splash: to the intro until it has been gone through once ("isFirst"),
 * otherwise to the bookshelf. The isFinishing check stops a second message from starting twice.
 */
class SplashHandler extends Handler {
    final SplashActivity activity;

    SplashHandler(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 3 && !activity.isFinishing()) {
            // A missing isFirst preference counts as true, so a fresh install goes to the intro.
            Class target = activity.prefs.getBoolean("isFirst", true)
                    ? IntroductActivity.class : BookShelfActivity.class;
            activity.startPageAnimated(new Intent(activity, target));
            activity.finish();
        }
    }
}

/*
 * Links the splash animation to navigation. canSkip is set when the animation starts, and when it
 * ends the handler gets message 3 if checkPending is set.
 */
package com.caldelor.android.activity;

import android.view.animation.Animation;

class SplashAnimationListener implements Animation.AnimationListener {
    final SplashActivity activity;

    SplashAnimationListener(SplashActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) {
        activity.canSkip = true;
    }

    /**
     * While a version check runs, DelayedStartThread leaves the splash instead.
     */
    public void onAnimationEnd(Animation animation) {
        if (activity.checkPending) {
            activity.splashHandler.sendEmptyMessage(3);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
}

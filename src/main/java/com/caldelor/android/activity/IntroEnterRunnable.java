package com.caldelor.android.activity;

import android.content.Intent;

class IntroEnterRunnable implements Runnable {
    final IntroductActivity activity;

    IntroEnterRunnable(IntroductActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.scrolling) {
            Intent localIntent = new Intent();
            localIntent.putExtra("new_install", true);
            localIntent.setClass(activity, BookShelfActivity.class);
            activity.startPageAnimated(localIntent);
            activity.finish();
        }
        if (activity.currentPage == activity.adapter.getCount())
            activity.scrolling = true;
        else
            activity.scrolling = false;
    }
}

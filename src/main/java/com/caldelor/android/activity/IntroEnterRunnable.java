/*
 * Leaves the intro for the bookshelf on the run after the last page is reached. scrolling becomes
 * true only when currentPage equals the adapter's count, and the next run starts BookShelfActivity
 * with "new_install" and finishes. For example, with count 3 and currentPage 3, the first run sets
 * the flag and the second navigates.
 */
package com.caldelor.android.activity;

import android.content.Intent;

class IntroEnterRunnable implements Runnable {
    final IntroductActivity activity;

    IntroEnterRunnable(IntroductActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.scrolling) {
            Intent intent = new Intent();
            intent.putExtra("new_install", true);
            intent.setClass(activity, BookShelfActivity.class);
            activity.startPageAnimated(intent);
            activity.finish();
        }
        if (activity.currentPage == activity.adapter.getCount())
            activity.scrolling = true;
        else
            activity.scrolling = false;
    }
}

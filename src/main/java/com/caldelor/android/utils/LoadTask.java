/*
 * execute calls onPreExecute synchronously, queues a runnable on the shared AppManager pool for
 * doInBackground, and posts onPostExecute to the main looper only after doInBackground returns.
 */
package com.caldelor.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A background job: onPreExecute on the calling thread, doInBackground on the AppManager
 * pool, onPostExecute on the main thread. The same object may be run again.
 */
public abstract class LoadTask {
    protected final AppManager appManager;

    public LoadTask(AppManager appManager) {
        this.appManager = appManager;
    }

    public abstract void onPreExecute();

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public void execute() {
        // Runs on whatever thread calls execute, so execute must be called on the main thread when
        // onPreExecute touches views.
        onPreExecute();
        appManager.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here skips the post, so onPostExecute never runs for that
                // execution.
                doInBackground();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        });
    }
}

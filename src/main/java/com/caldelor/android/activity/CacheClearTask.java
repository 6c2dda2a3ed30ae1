/*
 * Clears the cache off the UI thread and only shows a toast when the work ends; onPreExecute does
 * nothing.
 */
package com.caldelor.android.activity;

import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.BitmapUtils;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.android.utils.LogUtil;

import java.io.File;

/**
 * Clears the cover cache: the files in the cache directory and the in-memory bitmaps.
 */
class CacheClearTask extends LoadTask {
    final SettingActivity activity;

    CacheClearTask(SettingActivity activity, AppManager appManager) {
        super(appManager);
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void doInBackground() {
        File[] files = activity.getCacheDir().listFiles();
        // listFiles returns null when the directory cannot be listed, and then no file is deleted.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // softCache is cleared while holding its own lock, so the clear cannot run at the same
        // time as other code that synchronizes on the same object.
        synchronized (BitmapUtils.softCache) {
            BitmapUtils.softCache.clear();
        }
        BitmapUtils.overflowCache.clear();
    }

    @Override
    public void onPostExecute() {
        LogUtil.showToast(activity, "缓存已清除");
    }
}

/*
 * Takes "app_name" and "updateurl" from the start intent and saves the APK as downloadDir plus app
 * name plus ".apk". It shows progress under notification 3 and queues an UpdateDownloadRunnable on
 * the AppManager pool.
 */
package com.caldelor.android.service;

import android.content.Intent;

import com.caldelor.android.config.AppConfig;
import com.caldelor.android.utils.AppManager;

/**
 * Downloads the new version's APK ("updateurl") and opens the installer (UpdateServiceHandler).
 */
public class UpdateService extends DownloadService {
    String appName;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent from a system restart starts nothing.
        if (intent != null) {
            appName = intent.getStringExtra("app_name");
            updateUrl = intent.getStringExtra("updateurl");
            tempFilePath = AppConfig.downloadDir + appName + ".apk";
            startNotification(3, appName);
            UpdateServiceHandler h = new UpdateServiceHandler(this);
            AppManager.getInstance().execute(new UpdateDownloadRunnable(this, h.obtainMessage(), h));
        }
        return START_NOT_STICKY;
    }
}

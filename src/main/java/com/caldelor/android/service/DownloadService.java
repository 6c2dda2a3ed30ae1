/*
 * Downloads one file over HTTP for a service subclass and keeps a progress notification current
 * while it runs. startNotification must be called first: it sets notificationManager,
 * notificationId and the builder that downloadFile reuses to redraw the bar. The subclasses set
 * updateUrl and tempFilePath and use distinct ids (SoftService 2, UpdateService 3), so two
 * downloads do not overwrite each other's notification.
 */
package com.caldelor.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.caldelor.android.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What SoftService and UpdateService share: an APK download into tempFilePath with its
 * progress in a notification.
 */
abstract class DownloadService extends Service {
    String updateUrl;
    String tempFilePath;
    Notification notification;
    NotificationManager notificationManager;
    int notificationId;
    PendingIntent pendingIntent;
    private Notification.Builder builder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Posts the progress notification of this download. */
    void startNotification(int id, String title) {
        notificationId = id;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ReadService.createChannel(notificationManager);
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The builder is kept so that each progress step changes only the bar and text of this
        // same notification.
        builder = ReadService.builder(this).setSmallIcon(R.drawable.notifa_icon)
                .setContentTitle(title).setContentText("0%").setContentIntent(pendingIntent)
                .setProgress(100, 0, false);
        notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    /** Downloads url into path and returns its byte count; a failed request throws. */
    long downloadFile(String url, String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        try {
            // Any status other than 200 ends the download with an IOException before a file is
            // opened for writing.
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            // getContentLength is -1 when the server sends no length; percent then stays 0 and the
            // notification stays at 0%.
            long total = conn.getContentLength();
            long done = 0;
            int shown = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) != -1;) {
                    out.write(b, 0, n);
                    done += n;
                    // Computed in long so that done * 100 cannot overflow; for example, total
                    // 2,000,000 and done 110,000 give 5.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Redraws only after a gain of 5 points or more: the first chunk that reaches
                    // 5% sets shown to 5, and the next redraw waits for 10%. This keeps notify
                    // calls to about 20.
                    if (percent >= shown + 5) {
                        shown = percent;
                        notification = builder.setProgress(100, percent, false)
                                .setContentText(percent + "%").build();
                        notificationManager.notify(notificationId, notification);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // The number of bytes actually written, which can differ from total.
            return done;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Does nothing when tempFilePath was never set.
     */
    void deleteTempFile() {
        if (tempFilePath != null) {
            new File(tempFilePath).delete();
        }
    }
}

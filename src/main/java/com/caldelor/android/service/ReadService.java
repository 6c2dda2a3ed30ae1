/*
 * Runs while the service is started. onCreate builds the report and advert requests, fires the
 * device-info and notification-check tasks once, and starts a PeriodicReadTask that onDestroy
 * stops. checkChapterUpdates starts a ChapterUpdateTask only while ReaderApp's
 * chapterUpdateRunning flag is down. The static createChannel and builder are shared with
 * DownloadService, so all notifications use the one "read" channel.
 */
package com.caldelor.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.config.AppConfig;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.DeviceUtils;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.model.Advert;
import com.caldelor.read.market.params.CommonUtil;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.AdListParser;
import com.caldelor.read.market.parser.ChapterUpdateParser;
import com.caldelor.read.market.parser.TextParser;

import java.util.List;

/**
 * Background work while the app runs: the device report, the notification check (once, in
 * onCreate) and the periodic check for new chapters of the shelf's market books.
 */
public class ReadService extends Service {
    static final String CHANNEL_ID = "read";
    /**
     * Fixed id, so each showNotification replaces the previous one; downloads use ids 2 and 3 and
     * stay separate.
     */
    private static final int NOTIFICATION_ID = 1;
    /** Seconds between two chapter update checks. */
    private static final long INTERVAL_SECONDS = 1800;

    BookDao dataStore;
    List shelfBooks;
    MarketRequest updateRequest;
    MarketRequest reportRequest;
    MarketRequest advertRequest;
    Advert advert;
    AppManager appManager;
    private PeriodicReadTask periodic;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataStore = new BookDao(this);
        appManager = AppManager.getInstance();
        // Stays empty when the package lookup fails, and the report is still built with it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The report carries the device id, app version, OS and model, the partner id from
        // resources, the IMSI and the "open" counter from configPrefs (0 if unset); empty strings
        // fill the remaining slots.
        reportRequest = new MarketRequest(this, ParamsMapUtil.getIndexParams(
                DeviceUtils.getDeviceId(this), "", "", version, AppConfig.osVersion,
                AppConfig.deviceModel, "", "", getString(R.string.partnerid),
                CommonUtil.getImsi(this), "",
                String.valueOf(ReaderApp.instance.configPrefs.getInt("open", 0))),
                new TextParser());
        advertRequest = new MarketRequest(this, ParamsMapUtil.getBookMsgParams(""), new AdListParser());
        // Both tasks run once per service creation, not on the periodic schedule.
        new DeviceInfoTask(this, appManager).execute();
        new NotificationCheckTask(this, appManager).execute();
        periodic = new PeriodicReadTask(this);
        periodic.startPeriodic(INTERVAL_SECONDS);
    }

    @Override
    public void onDestroy() {
        // Stopping here keeps the periodic task from firing after the service is gone.
        periodic.stop();
        super.onDestroy();
    }

    /** The chapter update request for shelfBooks, or null when the shelf has no market book. */
    void buildUpdateRequest() {
        if (shelfBooks != null && !shelfBooks.isEmpty()) {
            updateRequest = new MarketRequest(this,
                    ParamsMapUtil.getUpdateChaptersParams(shelfBooks, ""), new ChapterUpdateParser());
        } else {
            updateRequest = null;
        }
    }

    /** Starts a chapter update check unless one is running (ChapterUpdateTask raises chapterUpdateRunning). */
    void checkChapterUpdates() {
        // When a check is still running this call does nothing, and no check is queued for later.
        if (!ReaderApp.instance.chapterUpdateRunning) {
            new ChapterUpdateTask(this, appManager).execute();
        }
    }

    void showNotification(String title, String text, Intent intent) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(nm);
        // Request code 0 with FLAG_UPDATE_CURRENT: a later notification whose intent matches an
        // earlier one updates that PendingIntent's extras instead of creating another.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification n = builder(this).setSmallIcon(R.drawable.notifa_icon)
                .setContentTitle(title).setContentText(text).setContentIntent(pi)
                .setAutoCancel(true).build();
        nm.notify(NOTIFICATION_ID, n);
    }

    static void createChannel(NotificationManager nm) {
        // Channels exist only from API 26; creating one again with the same id still leaves a
        // single channel.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "读吧",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    static Notification.Builder builder(Context context) {
        return Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
    }
}

/*
 * Downloads a promoted APK taken from the PopSoft extra, with progress shown in notification 2
 * through DownloadService, and listens for package installs. onStartCommand fills the fields,
 * registers the PackageReceiver once and queues a SoftDownloadRunnable on the AppManager pool with
 * a SoftServiceHandler message. The receiver then reports the install and calls showDialog with
 * state 0. onDestroy unregisters the receiver and lowers ReaderApp's networkAvailable flag again.
 */
package com.caldelor.android.service;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.config.AppConfig;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.utils.AppManager;
import com.caldelor.read.market.model.PopSoft;

import java.io.File;

/**
 * Downloads a promoted app (extra "app", a PopSoft); once it is installed the server credits
 * the user's coins (PackageReportTask).
 */
public class SoftService extends DownloadService {
    String appTitle;
    /** The coins the install earns (PopSoft price). */
    String appName;
    /** The promoted app's id, which the coin credit request names. */
    int coinAmount;
    String userToken;
    AppManager appManager;
    Dialog dialog;
    private PackageReceiver receiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with a null intent or no "app" extra does nothing, and START_NOT_STICKY keeps
        // the system from recreating the service on its own.
        PopSoft soft = intent == null ? null : (PopSoft) intent.getSerializableExtra("app");
        if (soft == null) {
            return START_NOT_STICKY;
        }
        // The download URL is read from the PopSoft category field.
        updateUrl = soft.getCategory();
        appTitle = soft.getName();
        appName = soft.getPrice();
        coinAmount = soft.getId();
        // The file is named after the app title, so two promoted apps with the same title share
        // one file.
        tempFilePath = AppConfig.downloadDir + appTitle + ".apk";
        userToken = new BookDao(this).getUser().getUserName();
        appManager = AppManager.getInstance();
        ReaderApp.instance.networkAvailable = true;
        startNotification(2, appTitle);
        // A second start reuses the receiver, so it is registered once per service instance and
        // unregistered once in onDestroy.
        if (receiver == null) {
            receiver = new PackageReceiver();
            receiver.softService = this;
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            registerReceiver(receiver, filter);
        }
        SoftServiceHandler h = new SoftServiceHandler(this);
        appManager.execute(new SoftDownloadRunnable(this, h.obtainMessage(), h));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        ReaderApp.instance.networkAvailable = false;
        super.onDestroy();
    }

    void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed to start an activity from a service context, which has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(tempFilePath)),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /** state 0: the coins were credited (查看兑币详情); 1: the download is done (继续安装). */
    void showDialog(String title, String msg, int state) {
        // Falls back to the service context when no activity is tracked.
        Context ctx = ReaderApp.instance.currentActivity != null
                ? ReaderApp.instance.currentActivity : this;
        View view = View.inflate(ctx, R.layout.dialog_default, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_dialoginfo)).setText(msg);
        TextView action = (TextView) view.findViewById(R.id.bt_excute);
        action.setText(state == 0 ? "查看兑币详情" : "继续安装");
        action.setOnClickListener(new SoftDialogListener(this, state));
        dialog = new Dialog(ctx, R.style.UpdateName);
        dialog.setContentView(view);
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Reports the install of the promoted app, then offers the coin details. */
    public static class PackageReceiver extends BroadcastReceiver {
        /**
         * Set right after construction in onStartCommand; onReceive reads appManager and appName
         * through it.
         */
        SoftService softService;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's package name is not read, so any install while the receiver is
            // registered leads here.
            new PackageReportTask(this, softService.appManager).execute();
            softService.showDialog("提示", "安装成功,您已获得" + softService.appName + "兑币", 0);
        }
    }
}

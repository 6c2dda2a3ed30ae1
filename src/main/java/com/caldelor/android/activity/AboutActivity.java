/*
 * Shows the installed version and lets the user check a server for a newer one, open the feedback
 * screen or go back. A tap on the check row runs startUpdateCheck only when a network is
 * available. That method sends a version request through fetchData, and the reply goes to
 * updateCallback, which initData builds. checkUpdate compares serverVersionCode with
 * localVersionCode, which initViews reads from the package manager. Only when the server's code is
 * higher does it copy updateUrl to ReaderApp.instance and open the update dialog, whose two
 * buttons come back to onClick. initListeners dereferences the views that initViews finds, so
 * those must be set first.
 */
package com.caldelor.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelor.android.service.UpdateService;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.AppUpdateParser;

public class AboutActivity extends MyBaseActivity {
    /**
     * Compared with localVersionCode in checkUpdate. Nothing in this class assigns it, so while it
     * stays at its default of 0 no update is offered against any positive local code.
     */
    int serverVersionCode;
    String updateInfo;
    String updateSize;
    /**
     * checkUpdate reads this and copies it to ReaderApp.instance before the dialog opens. The
     * install button reads the copy, not this field.
     */
    String updateUrl;
    public String appName;
    /**
     * Read from the package info in initViews. It stays 0 if the package lookup fails.
     */
    private int localVersionCode;
    private String localVersionName;
    public String appPackage;
    String updateVersion;
    private Button backButton;
    private TextView versionNumView;
    private FrameLayout feedBackLayout;
    private FrameLayout checkVersionLayout;
    /**
     * Built in initData and handed to fetchData each time an update check starts.
     */
    private ResultCallback updateCallback;
    /**
     * Replaced on each showUpdateDialog call. The install and later cases in onClick dismiss
     * whichever dialog it holds at that moment.
     */
    private Dialog updateDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_version:
                // Without a connection no request is sent and only a toast is shown.
                if (NetworkUtils.isNetworkAvailable(this))
                    startUpdateCheck();
                else {
                    Toast.makeText(this, R.string.connet_check, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.nav_s:// 安装更新
                // The download URL comes from ReaderApp.instance.updateUrl, which checkUpdate
                // sets just before the dialog opens. The nav_s and pov_s listeners are attached
                // only in showUpdateDialog, so updateDialog is non-null whenever these cases run.
                Intent startServiceIntent = new Intent(AboutActivity.this, UpdateService.class);
                startServiceIntent.putExtra("app_name", getResources().getString(R.string.app_name));
                startServiceIntent.putExtra("updateurl", ReaderApp.instance.updateUrl);
                startService(startServiceIntent);
                updateDialog.dismiss();
                break;
            case R.id.pov_s:// 暂不更新
                updateDialog.dismiss();
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.feed_back:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
        }
    }

    /** 显示更新提示框 */
    private void showUpdateDialog() {
        View updateDialogView = View.inflate(this, R.layout.dialog_update_apk, null);
        TextView tvUpdateInfo = (TextView) updateDialogView.findViewById(R.id.tv_update_info);
        TextView tvUpdateSize = (TextView) updateDialogView.findViewById(R.id.tv_update_size);
        TextView tvUpdateVersion = (TextView) updateDialogView.findViewById(R.id.tv_update_vesrion);
        // The info, version and size lines show updateInfo, updateVersion and updateSize from
        // ReaderApp.instance, as they stand when the dialog opens.
        tvUpdateInfo.setText(ReaderApp.instance.updateInfo);
        tvUpdateVersion.setText("最新版本    :V " + ReaderApp.instance.updateVersion);
        tvUpdateSize.setText("软件大小   : " + ReaderApp.instance.updateSize);
        // A new dialog is made on every call, so the field always refers to the most recent one.
        updateDialog = new Dialog(AboutActivity.this, R.style.UpdateName);
        updateDialog.setContentView(updateDialogView);
        updateDialog.show();
        updateDialog.setOnDismissListener(new AboutDismissListener(this));

        FrameLayout btnUpdateNow = (FrameLayout) updateDialogView.findViewById(R.id.nav_s);
        FrameLayout btnUpdateLater = (FrameLayout) updateDialogView.findViewById(R.id.pov_s);
        // Both buttons route back to this activity's onClick, through the nav_s and pov_s cases.
        btnUpdateLater.setOnClickListener(this);
        btnUpdateNow.setOnClickListener(this);
    }

    public void checkUpdate() {
        LogUtil.log("本地版本名称:" + localVersionName + "本地版本号:" + localVersionCode + "服务器版本号:" + serverVersionCode);
        // Only a strictly higher server code counts as newer. With local 12, a server code of 12
        // gives the up-to-date toast and 13 opens the dialog.
        if (serverVersionCode > localVersionCode) {
            ReaderApp.instance.updateUrl = updateUrl;
            showUpdateDialog();
        } else {
            showToast("当前已是最新版本");
        }
    }

    private void startUpdateCheck() {
        try {
            // The partner id comes from string resources and is passed with an empty second
            // argument to build the version request parameters.
            String partnerid = getResources().getString(R.string.partnerid);
            MarketRequest checkUpdateRequest = new MarketRequest(getApplicationContext(),
                    ParamsMapUtil.getVersionParams(partnerid, ""), new AppUpdateParser());
            // The request's own progress display is off, and showProgressMessage shows the
            // checking text instead.
            checkUpdateRequest.setShowProgress(false);
            showProgressMessage("正在检查更新...");
            fetchData(checkUpdateRequest, updateCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or sending the request is rethrown unchecked, so it
            // escapes the click handler instead of showing a toast.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void initViews() {
        versionNumView = (TextView) findViewById(R.id.tv_versionnum);
        feedBackLayout = (FrameLayout) findViewById(R.id.feed_back);
        backButton = (Button) findViewById(R.id.back_button);
        checkVersionLayout = (FrameLayout) findViewById(R.id.check_version);
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 asks for no extra package data. Only the version code and name are used.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            localVersionCode = info.versionCode;
            localVersionName = info.versionName;
            versionNumView.setText(localVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        updateCallback = new UpdateCheckCallback(this);

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.layout_about);
    }

    @Override
    protected void initListeners() {
        feedBackLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);

    }

    @Override
    protected void initExtras() {

    }

}

/*
 * Startup screen. initLayout initialises the sharing library, creates the AppConfig.duBaDir folder
 * and records "open" as 1. initViews requests shelf news and fades in the welcome image. When the
 * "rjzdgx" pref (default true) is on and a network is available, it also asks the server for its
 * version. logVersionAndPrepareUpdate compares that version with the installed one and publishes
 * any update details on ReaderApp.instance.
 */
package com.caldelor.android.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.caldelor.android.config.AppConfig;
import com.caldelor.android.utils.DeviceUtils;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.parser.AppUpdateParser;
import com.caldelor.read.market.parser.BookShelfParser;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SplashActivity extends MyBaseActivity {
	private final int startState = 1;
	private AlphaAnimation welcomeAnimation;
	protected boolean canSkip;
	private int localVersionCode;
	int serverVersionCode;
	private String localVersionName;
	String updateUrl;
	String serverVersionCodeText;
	String downloadUrl;
	String downloadName;
	private ResultCallback versionCheckCallback;
	private ResultCallback newsCallback;
	Handler splashHandler = new SplashHandler(this);
	public String updateInfo;
	public String updateSize;
	/**
	 * Starts true and is cleared only when the version check is started.
	 */
	boolean checkPending = true;

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_splash);
		ShareSDK.initSDK(this);
		exitEnabled = false;
		MobclickAgent.onError(this);
		File file = new File(AppConfig.duBaDir);
		if (!file.exists()) {
			// mkdir creates only the last path level, and its result is not checked.
			file.mkdir();
		}
		prefsEditor.putInt("open", 1);
		prefsEditor.commit();
	}

	@Override
	protected void initListeners() {
		welcomeAnimation.setAnimationListener(new SplashAnimationListener(this));
	}

	@Override
	protected void initViews() {
		// Uses newsCallback, which initData creates.
		fetchShelfNews();
		// isAppUpdate is reset to false on every start, before any version check.
		putBooleanPref("isAppUpdate", false);
		DeviceUtils.init(this);
		ImageView welcomeView = (ImageView) findViewById(R.id.iv_welcome);
		// Fades from 10% to full opacity over 3000 ms; initListeners attaches
		// SplashAnimationListener to this animation.
		welcomeAnimation = new AlphaAnimation(0.1F, 1F);
		welcomeAnimation.setDuration(3000L);
		welcomeView.startAnimation(welcomeAnimation);
		if (prefs.getBoolean("rjzdgx", true)
				&& NetworkUtils.isNetworkAvailable(this)) {
			checkPending = false;
			checkServerVersion();
		}
	}

	private void fetchShelfNews() {
		// With no network, no request is made and newsCallback is never invoked.
		if (NetworkUtils.isNetworkAvailable(this)) {
			MarketRequest request = new MarketRequest(getApplicationContext(),
					ParamsMapUtil.getBookcaseParams(""), new BookShelfParser());
			request.setShowProgress(false);
			fetchData(request, newsCallback);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initData() {
		versionCheckCallback = new VersionCheckCallback(this);
		newsCallback = new ShelfNewsCallback(this);
	}

	@Override
	protected void initExtras() {
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// Back is consumed only when canSkip is set and the activity is not already finishing;
		// otherwise it takes the default path.
		if (key == KeyEvent.KEYCODE_BACK && canSkip && !isFinishing()) {
			splashHandler.sendEmptyMessage(3);
			return true;
		}
		return super.onKeyDown(key, event);
	}

	public void logVersionAndPrepareUpdate() {
		LogUtil.log("本地版本名称:"
				+ localVersionName
				+ "本地版本号:"
				+ localVersionCode
				+ "服务器版本号:"
				+ serverVersionCode);
		// Update details are stored only for a strictly newer server code. updateVersion keeps the
		// code as text, e.g. 12 becomes "12".
		if (serverVersionCode > localVersionCode) {
			// Example: local code 10 and server code 12 set updateAvailable and copy the URL, info
			// and size; equal codes only reset isAppUpdate.
			ReaderApp.instance.updateAvailable = true;
			ReaderApp.instance.updateUrl = updateUrl;
			ReaderApp.instance.updateInfo = updateInfo;
			ReaderApp.instance.updateSize = updateSize;
			ReaderApp.instance.updateVersion = String.valueOf(serverVersionCode);
		} else {
			putBooleanPref("isAppUpdate", false);
		}
	}

	private void checkServerVersion() {
		// The finally block starts DelayedStartThread on every path, whether the request went out
		// or the package lookup threw.
		try {
			PackageInfo pInfo = getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			// The local version fields are filled only here, so when no check runs
			// localVersionCode stays 0.
			localVersionCode = pInfo.versionCode;
			localVersionName = pInfo.versionName;
			String partnerId = getResources().getString(R.string.partnerid);
			MarketRequest request = new MarketRequest(getApplicationContext(),
					ParamsMapUtil.getVersionParams(partnerId, ""),
					new AppUpdateParser());
			request.setShowProgress(false);
			fetchData(request, versionCheckCallback);
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
			// A failed lookup of the app's own package is rethrown unchecked, after the finally
			// block has started the thread.
			throw new RuntimeException(ex);
		} finally {
			(new DelayedStartThread(this)).start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}

/*
 * Application object holding process-wide state: the static instance, the "config" preferences,
 * the shared AppManager executor, and public flags and fields that activities read and write.
 * MyBaseActivity registers each activity in activityStack in onCreate and removes it in onDestroy,
 * so exitApp can finish them all. exitApp also resets the "open" pref, clears appRunning and shuts
 * down the executor, and on API level 10 or lower it kills the process. fetchBook and
 * saveListAsync queue chapter-list work on that executor.
 */
package com.caldelor.android.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.CrashHandler;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.download.DownloadManager;
import com.caldelor.read.market.parser.ChapterListParser;
import com.caldelor.read.market.params.ParamsMapUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReaderApp extends Application
{
  public Object userData;
  public SharedPreferences configPrefs;
  public DownloadManager downloadManager;
  public Activity currentActivity;
  public Context appContext;
  public String deviceId;
  public String updateVersion;
  public String updateSize;
  public String updateInfo;
  public String updateUrl;
  public boolean firstReadShown;
  public boolean screenLocked;
  public boolean networkAvailable;
  public boolean appRunning;
  public boolean vipUser;
  public boolean readingMode;
  public boolean chapterUpdateRunning;
  public boolean hasUpdate;
  public boolean wentToMarket;
  public boolean wentToLocal;
  public List newsItems;
  /**
   * Live activities in registration order; MyBaseActivity adds and removes them.
   */
  private List activityStack = new LinkedList();
  public List taskQueue = new ArrayList();
  public ReadActivity.MessageHandler readCallback = null;
  public boolean offlineMode = false;
  public AppManager taskExecutor = null;
  public boolean updateChecked = false;
  public boolean notificationShown = false;
  public boolean updateAvailable = false;
  public boolean autoRotate = true;
  public int themeIndex = 0;

  /**
   * Null until onCreate; activities read it from their own lifecycle callbacks, which run after
   * Application.onCreate.
   */
  public static ReaderApp instance;

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Assigned first so that the steps below and every activity can reach the app through it.
    instance = this;
    CrashHandler holder = CrashHandler.getInstance();
    this.appContext = getApplicationContext();
    holder.init(this.appContext);
    // The toast view is inflated once with the application and kept in the enum's single constant.
    ToastBuilder.builder.initToast(instance);
    // Private "config" preferences; MyBaseActivity takes its prefs from this same object.
    this.configPrefs = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    this.taskExecutor = AppManager.getInstance();
  }

  public void registerActivity(Activity activity)
  {
    this.activityStack.add(activity);
  }

  public void unregisterActivity(Activity activity) {
    this.activityStack.remove(activity);
  }

  public void exitApp() {
    SharedPreferences.Editor editor = this.configPrefs.edit();
    // "open" is reset to 0 and committed synchronously before any activity closes.
    editor.putInt("open", 0);
    editor.commit();
    // finish only schedules destruction, so unregisterActivity runs later from onDestroy and not
    // during this loop.
    for (Activity activity : (List<Activity>) this.activityStack) {
      activity.finish();
    }
    instance.appRunning = false;
    this.taskExecutor.shutdown();
    // Build.VERSION.SDK is a string holding the API level, so it is parsed before the comparison.
    if (Integer.parseInt(Build.VERSION.SDK) <= 10) {
      android.os.Process.killProcess(android.os.Process.myPid());
      LogUtil.log("ReaderApp:---exit()");
      System.exit(0);
    }
  }

  @Override
  public void onLowMemory() {
    System.gc();
    super.onLowMemory();
  }

  public void fetchBook(int contentId) {
    // The chapter request is built from contentId and two empty strings, and its response is
    // parsed by ChapterListParser.
    MarketRequest request = new MarketRequest(getApplicationContext(), 
      ParamsMapUtil.getChapterParams(contentId, "", ""), new ChapterListParser());
    this.taskExecutor.execute(new ChapterListFetchTask(this, request, contentId));
  }

  public void saveListAsync(List chapterList, int contentId) {
    this.taskExecutor.execute(new SaveListTask(this, contentId, chapterList));
  }

  /**
   * A single enum constant serves as the toast singleton, initialized once from onCreate.
   */
  public static enum ToastBuilder
  {
    builder;

    private View toastView;
    private TextView toastText;
    private Toast toast;

    private void initToast(Context context) {
      this.toastView = LayoutInflater.from(context).inflate(R.layout.toast, null);
      this.toastText = ((TextView)this.toastView.findViewById(R.id.tv_toast));
      this.toast = new Toast(context);
      this.toast.setView(this.toastView);
    }
  }
}

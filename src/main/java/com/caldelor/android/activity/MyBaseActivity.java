/*
 * Common base for the app's screens. onCreate sets up the window, registers with ReaderApp,
 * creates the progress dialog and the prefs editor, and then calls the five init hooks in a fixed
 * order: layout, extras, data, views, listeners. It records the resumed activity on ReaderApp and
 * reports resume and pause to MobclickAgent. fetchData runs a MarketRequest through RequestTask on
 * the shared AppManager executor. The task posts a 200 message with the result or a 0 message for
 * no network to CallbackHandler, which hides the dialog if the request wanted one and passes the
 * result to the ResultCallback. needProgress is the state the worker and the handler share.
 */
package com.caldelor.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.caldelor.android.service.ReadService;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.params.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class MyBaseActivity extends Activity
  implements View.OnClickListener
{
  /**
   * Gates both menu inflation and the exit call made from any menu item.
   */
  protected boolean menuEnabled = true;
  protected boolean exitEnabled = true;
  protected SharedPreferences prefs;
  protected SharedPreferences.Editor prefsEditor;
  /**
   * Shared executor; set at field initialization, so subclass constructors can already use it.
   */
  protected AppManager taskExecutor = AppManager.getInstance();
  protected ProgressDialog progressDialog;
  /**
   * Set by RequestTask just before it sends its message, and read by CallbackHandler when that
   * message arrives.
   */
  private boolean needProgress;
  /**
   * Replaced on each fetchData call, so only the latest callback is held here.
   */
  private CallbackHandler handler;

  protected abstract void initLayout();

  protected abstract void initListeners();

  protected abstract void initViews();

  protected abstract void initData();

  protected abstract void initExtras();

  @Override
  protected void onResume()
  {
    // Set before super.onResume, so currentActivity names this screen as soon as it resumes.
    ReaderApp.instance.currentActivity = this;
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // FEATURE_NO_TITLE must come before setContentView, which initLayout
    // calls below.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A null background means the window draws none of its own beneath the layout.
    getWindow().setBackgroundDrawable(null);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    ReaderApp.instance.registerActivity(this);
    this.progressDialog = new ProgressDialog(this, R.style.Progressdialog);
    // Cancelling this dialog goes to FinishOnCancelListener, which receives this activity.
    this.progressDialog.setOnCancelListener(new FinishOnCancelListener(this));
    this.prefs = ReaderApp.instance.configPrefs;
    // One editor serves both pref helpers, and each helper commits at once.
    this.prefsEditor = this.prefs.edit();
    // Extras and data load before views, and views before listeners, because initListeners
    // attaches to views that initViews looked up.
    initLayout();
    initExtras();
    initData();
    initViews();
    initListeners();
  }

  public void showToast(String message)
  {
    LogUtil.showToast(this, message);
  }

  @Override
  public void onClick(View v)
  {
  }

  public void fetchData(MarketRequest request, ResultCallback cb)
  {
    // Handler() binds to the calling thread's Looper, so handleMessage and the callback run on
    // that thread.
    this.handler = new CallbackHandler(this, cb);
    // When offline, a 0 message is posted at once and no task is queued. The callback gets null
    // and a net_error toast is shown.
    if (!NetworkUtils.isNetworkAvailable(this)) {
      Message msg = this.handler.obtainMessage();
      msg.what = 0;
      this.handler.sendMessage(msg);
    } else {
      // ReadService is started when ReaderApp is not marked as running.
      if (!ReaderApp.instance.appRunning) {
        startService(new Intent(this, ReadService.class));
      }
      if (request.isShowProgress()) showProgress();
      RequestTask task = new RequestTask(this, request, this.handler);
      this.taskExecutor.execute(task);
    }
  }

  public void hideProgress() {
    if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
      this.progressDialog.dismiss();
  }

  public void showProgress()
  {
    // The dialog from onCreate is reused; a plain one is created only when the field is null and
    // the activity is not finishing.
    if ((!isFinishing()) && (this.progressDialog == null))
      this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setMessage(getString(R.string.LoadContent));
    this.progressDialog.show();
  }

  protected void showProgressMessage(String message) {
    if ((!isFinishing()) && (this.progressDialog == null))
      this.progressDialog = new ProgressDialog(this);
    // A dialog that is already showing keeps its current message.
    if (!this.progressDialog.isShowing()) {
      this.progressDialog.setMessage(message);
      this.progressDialog.show();
    }
  }

  protected void putStringPref(String key, String value) {
    this.prefsEditor.putString(key, value);
    this.prefsEditor.commit();
  }

  protected void putBooleanPref(String key, Boolean value) {
    this.prefsEditor.putBoolean(key, value.booleanValue());
    this.prefsEditor.commit();
  }

  @Override
  protected void onDestroy()
  {
    if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
      this.progressDialog.dismiss();
    ReaderApp.instance.unregisterActivity(this);
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    if (this.menuEnabled) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.menu, menu);
      return true;
    }
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (this.menuEnabled) {
      ReaderApp.instance.exitApp();
    }
    return super.onOptionsItemSelected(item);
  }

  protected void startPageAnimated(Intent intent)
  {
    startPageAnimatedFrom(intent, null);
  }

  protected void startPageAnimatedFrom(Intent intent, Activity fromActivity)
  {
    // With fromActivity set, both the start and the slide-left transition apply to that activity
    // instead of this one.
    if (intent != null)
      if (fromActivity != null) {
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
      } else {
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
      }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    return super.dispatchTouchEvent(event);
  }

  class CallbackHandler extends Handler
  {
    private Context context;
    private MyBaseActivity.ResultCallback callback;

    public CallbackHandler(Context context, MyBaseActivity.ResultCallback cb)
    {
      this.context = context;
      this.callback = cb;
    }

    @Override
    public void handleMessage(Message msg)
    {
      // The dialog is hidden only when the request that produced this message asked for progress.
      if (MyBaseActivity.this.needProgress)
        MyBaseActivity.this.hideProgress();
      // Code 200 passes the result, null included, straight to the callback. Code 0 means no
      // network, and other codes are ignored.
      if (msg.what == 200) {
        if (msg.obj == null)
          this.callback.onResult(null);
        else
          this.callback.onResult(msg.obj);
      }
      else if (msg.what == 0) {
        this.callback.onResult(null);
        LogUtil.showToast(this.context, MyBaseActivity.this.getString(R.string.net_error));
      }
    }
  }

  class RequestTask
    implements Runnable
  {
    private Context context;
    private MarketRequest request;
    private Handler handler;

    public RequestTask(Context context, MarketRequest request, Handler handler)
    {
      this.context = context;
      this.request = request;
      this.handler = handler;
    }

    // Every request task reports the same hash code
    @Override
    public int hashCode()
    {
      return 2147483647;
    }

    @Override
    public void run()
    {
      Message msg = new Message();
      // Network is checked again when the task runs, because it may have changed while the task
      // waited in the queue.
      if (NetworkUtils.isNetworkAvailable(this.context)) {
        Object value = null;
        try {
          // The method is compared case-sensitively with "get"; any other value sends a POST.
          if (this.request.getMethod().equals("get"))
            value = NetworkUtils.doGet(this.request);
          else
            value = NetworkUtils.doPost(this.request);
        }
        catch (Exception e) {
          e.printStackTrace();
          // A failed request reaches the callback as null, as an answer that parses to nothing does.
          value = null;
        }
        // Written before sendMessage so the handler reads this request's setting.
        if (this.request.isShowProgress()) MyBaseActivity.this.needProgress = true; else
          MyBaseActivity.this.needProgress = false;
        msg.what = 200;
        msg.obj = value;
        this.handler.sendMessage(msg);
      } else {
        MyBaseActivity.this.needProgress = this.request.isShowProgress();
        msg.what = 0;
        this.handler.sendMessage(msg);
      }
    }
  }

  /**
   * Receives the parsed result, or null on a failed or offline request.
   */
  public static abstract interface ResultCallback
  {
    public abstract void onResult(Object paramObject);
  }
}

/*
 * Lets a user log in with an account and password, or register quickly using the SIM's imsi, with
 * every click handled by one onClick switch. The register button first checks the network. It then
 * reuses the latest stored account when that account's description equals the current imsi. If the
 * SIM is not ready or no imsi is known, it hands over to OneKeyRegisActivity; otherwise it sends
 * an imsi registration request. Each request is a MarketRequest built just before fetchData and
 * paired with one of the three callbacks made in initData, while accountDb and imsi come from
 * initAccounts, which initLayout calls.
 */
package com.caldelor.read.market.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.DeviceUtils;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.model.Book;
import com.caldelor.read.market.params.CommonUtil;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.LoginParser;
import com.caldelor.read.market.parser.RegisterParser;

public class FastRegisActivity extends MyBaseActivity {
	private EditText accountInput;
	private EditText passwordInput;
	private Button loginButton;
	private FrameLayout registerButton;
	private CheckBox passwordToggle;
	private FrameLayout checkBoxContainer;
	private TextView forgetPwdLink;
	private Button backButton;

	/**
	 * Tracks whether the password is shown; each fc_checbox click flips it and sets
	 * passwordToggle's checked state to match.
	 */
	private boolean passwordVisible = false;
	private MarketRequest loginTask;
	private ResultCallback loginCallback;
	private MarketRequest registerTask;
	private ResultCallback registerCallback;
	private BookDao accountDb;
	Book currentUser;// 最近一次登入的用户记录
	Book loginUser;
	private String imsi;// 手机imsi
	private Dialog smsDialog = null;
	/**
	 * Destination number for the SMS sent by bt_excute; nothing in this class assigns it, so it
	 * stays empty unless set from outside before that button is clicked.
	 */
	String smsNumber = "";
	MarketRequest smsTask;
	ResultCallback smsCallback;
	// 计时相关
	long startTime;
	long simCheckTime;
	/**
	 * Read from the launching intent's "data" extra (0 when absent) and passed on unchanged to
	 * OneKeyRegisActivity.
	 */
	int mode;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reback_register:
			finish();
			break;
		case R.id.fc_checbox:
			if (!passwordVisible) {
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// Changing the input type can move the caret, so it is put back at the end of the
				// text; the else branch does the same.
				Editable etext = passwordInput.getText();
				Selection.setSelection(etext, etext.length());
				passwordToggle.setChecked(true);
				passwordVisible = true;
			} else {
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable etext = passwordInput.getText();
				Selection.setSelection(etext, etext.length());
				passwordToggle.setChecked(false);
				passwordVisible = false;
			}
			break;
		case R.id.tv_forget_pwd:
			ActivityUtils.start(this, ForgetPwdActivity.class);
			break;
		case R.id.bt_login:
			login(accountInput.getText().toString().trim(), passwordInput
					.getText().toString().trim());
			break;
		case R.id.btn_register:
			startFastRegister();
			break;
		// bt_cancel and bt_excute get this listener only in showSmsWarningDialog, so smsDialog is
		// already set whenever these cases run.
		case R.id.bt_cancel:
			smsDialog.dismiss();
			hideProgress();
			break;
		case R.id.bt_excute:
			// After the SMS goes out, the same smsTask is fetched again with smsCallback, which
			// repeats the imsi registration request.
			DeviceUtils.sendSms(smsNumber, this);
			ReaderApp.instance.notificationShown = true;
			LogUtil.log("FastRegisActivity:repeatCallBack:发短信了.imsi=" + imsi);
			smsDialog.dismiss();
			fetchData(smsTask, smsCallback);
			break;
		default:
			break;
		}
	}

	private void startFastRegister() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast("当前无网络,请先连接Intent");
		} else {
			// Reloaded on every click instead of reusing the value from initAccounts, so a record
			// saved since startup is seen.
			currentUser = accountDb.getUser();
			System.out.println("imsi=======" + imsi);
			if (currentUser != null) {// 先找到程序维护的最近的一次的登入记录
				String temp = currentUser.getDescription();
				System.out.println("temp=======" + temp);
				// Example: when the stored description equals the current imsi, registration is
				// skipped and the stored title is sent with that imsi through registerTask; a null
				// or different description falls through.
				if (temp != null && temp.equals(imsi)) {
					loginWithSavedAccount(currentUser.getTitle(), imsi);
					return;
				}
			}
			// SIM卡就绪且取到imsi时走短信注册,否则走手机号注册
			if (!isSimReady() || imsi == null || imsi.equals("")) {
				ActivityUtils.startWithIntExtra(this, OneKeyRegisActivity.class, mode);
				finish();
			} else {
				startSmsRegister();
			}
		}
	}

	private boolean isSimReady() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	private void startSmsRegister() {// 开始短信注册
		createSimLoginTask();
		showProgress();
		// Marks when the first imsi request went out; nothing in this class reads it.
		startTime = System.currentTimeMillis();
		fetchData(smsTask, smsCallback);
	}

	/**
	 * Picks the SMS destination by operator type: 0 uses the built-in default, 1 to 3 read the
	 * "cmcc", "unicom" or "telec" preference and fall back to that same default when it is empty,
	 * and any other value returns an empty string.
	 */
	final String getSmsNumber() {
		int operatorId = DeviceUtils.getOperatorType(this);
		String number = "";
		switch (operatorId) {
		case 0:
			number = "106900000000";
			break;
		case 1:
			number = prefs.getString("cmcc", "");
			number = number.equals("") ? "106900000000" : number;
			break;
		case 2:
			number = prefs.getString("unicom", "");
			number = number.equals("") ? "106900000000" : number;
			break;
		case 3:
			number = prefs.getString("telec", "");
			number = number.equals("") ? "106900000000" : number;
			break;
		default:
			break;
		}
		return number;
	}

	private void createSimLoginTask() {// 创建用imsi登入的任务
		smsTask = new MarketRequest(this, ParamsMapUtil.getRegisterByImsiParams(imsi,
				DeviceUtils.getDeviceId(this), getResources().getString(
						R.string.partnerid), ""), new RegisterParser());
		// Progress stays off here because startSmsRegister shows its own progress before fetching.
		smsTask.setShowProgress(false);
	}

	private void login(String account, String password) {
		// The caller trims both values first, so fields holding only whitespace also count as
		// empty.
		if ("".equals(account) || "".equals(password)) {
			showToast("帐号或密码不能为空");
		} else {
			loginTask = new MarketRequest(this, ParamsMapUtil.getLoginParams(account,
					password, DeviceUtils.getDeviceId(this), this.getResources()
							.getString(R.string.partnerid), ""),
					new LoginParser());
			loginTask.setShowProgress(false);
			// The typed credentials are kept in loginUser when the request is queued, where code
			// outside this method can read them.
			loginUser = new Book(account, password);
			fetchData(loginTask, loginCallback);
		}
	}

	private void loginWithSavedAccount(String account, String imsi) {
		registerTask = new MarketRequest(this, ParamsMapUtil.getRegisterParams(imsi, account,
				DeviceUtils.getDeviceId(this), getResources().getString(
						R.string.partnerid), ""), new RegisterParser());
		registerTask.setShowProgress(false);
		fetchData(registerTask, registerCallback);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_fast_regis);
		mode = getIntent().getIntExtra("data", 0);
		initAccounts();
	}

	// 初始化用户数据
	private void initAccounts() {
		accountDb = new BookDao(this);
		// Read once at startup; startFastRegister and the register helpers all use this cached
		// value.
		imsi = CommonUtil.getImsi(this);
		currentUser = accountDb.getUser();
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		// The two inputs have no case in onClick, so their clicks fall through to the default
		// branch and do nothing.
		accountInput.setOnClickListener(this);
		passwordInput.setOnClickListener(this);
		checkBoxContainer.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetPwdLink.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		backButton = (Button) findViewById(R.id.btn_reback_register);
		loginButton = (Button) findViewById(R.id.bt_login);
		accountInput = (EditText) findViewById(R.id.et_account);
		passwordInput = (EditText) findViewById(R.id.et_pwd);
		checkBoxContainer = (FrameLayout) findViewById(R.id.fc_checbox);
		passwordToggle = (CheckBox) findViewById(R.id.cb_visible);
		registerButton = (FrameLayout) findViewById(R.id.btn_register);
		forgetPwdLink = (TextView) findViewById(R.id.tv_forget_pwd);
		forgetPwdLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	protected void initData() {
		// Each request kind gets its own callback: password login, saved-account registration, and
		// imsi/SMS registration.
		loginCallback = new FastRegisResultCallback(this);
		registerCallback = new FastRegisSuccessCallback(this);
		smsCallback = new FastRegisRetryCallback(this);
	}

	@Override
	protected void initExtras() {

	}

	/**
	 * Builds a new dialog on each call and wires its two buttons back to onClick; the buttons are
	 * looked up after show, from the layout inflated above.
	 */
	final void showSmsWarningDialog() {
		View dialogView = View.inflate(this, R.layout.dialog_sms_warning, null);
		smsDialog = new Dialog(this, R.style.UpdateName);
		smsDialog.setContentView(dialogView);
		smsDialog.show();
		FrameLayout cancelButton = (FrameLayout) dialogView
				.findViewById(R.id.bt_cancel);
		FrameLayout executeButton = (FrameLayout) dialogView
				.findViewById(R.id.bt_excute);
		cancelButton.setOnClickListener(this);
		executeButton.setOnClickListener(this);
	}

	void openAccountCenter(String accountName, String money,
			String currency) {
		Intent intent = new Intent(this, AccountCenterActivity.class);
		intent.putExtra("account_name", accountName);
		intent.putExtra("money", money);
		System.out.println("快速注册完成后获取的兑换币" + currency);
		intent.putExtra("mianfeicurrency", currency);
		startActivity(intent);
		finish();
	}

	/**
	 * When loginMode is 1, the stored user is updated with the current imsi; any other value sets
	 * the latest flag to "0" and then inserts a new user, so the reset runs before the new row
	 * exists.
	 */
	void registerAccount(String account, String pwd, int loginMode) {
		if (loginMode == 1) {
			accountDb.updateUser(account, pwd, imsi, 1);
		} else {
			accountDb.setLatestFlag("0");
			accountDb.insertUser(account, pwd, imsi, 1);
		}
	}

	/**
	 * Takes the same branches as registerAccount but stores an empty string in place of the imsi.
	 */
	final void registerAccountWithoutImsi(String account, String pwd,
			int loginMode) {
		if (loginMode == 1) {
			accountDb.updateUser(account, pwd, "", 1);
		} else {
			accountDb.setLatestFlag("0");
			accountDb.insertUser(account, pwd, "", 1);
		}
	}

}

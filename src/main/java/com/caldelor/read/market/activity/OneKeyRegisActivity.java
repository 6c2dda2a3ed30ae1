/*
 * Registers an account by phone number and SMS code. Sending a code checks the number, starts a
 * 60-second countdown on the send button and fetches codeTask with smsCallback. Submitting checks
 * the number, compares the typed code with verifyCode and then fetches registerTask with
 * registerCallback. Both tasks are rebuilt on every click just before fetchData, and verifyCode
 * and openAccountCenter are package-visible so code outside this class can use them.
 */
package com.caldelor.read.market.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.utils.DeviceUtils;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.android.utils.SmsCountDownTimer;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.BindPhoneParser;
import com.caldelor.read.market.parser.RegisterParser;

public class OneKeyRegisActivity extends MyBaseActivity {
	private EditText phoneInput;
	private Button sendCodeButton;
	private EditText codeInput;
	private Button submitButton;
	private MarketRequest registerTask;
	private ResultCallback registerCallback;
	private MarketRequest codeTask;// 获取手机验证码的任务
	private Button backButton;
	private ResultCallback smsCallback;
	/**
	 * Starts empty and nothing in this class assigns it; because an empty code is rejected first,
	 * submit cannot pass the comparison until this holds a non-empty value.
	 */
	String verifyCode = "";// 验证码
	BookDao accountDb;
	int mode;

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_onekey_regis_view);
		mode = getIntent().getIntExtra("data", 0);
	}

	@Override
	protected void initListeners() {
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		phoneInput = (EditText) findViewById(R.id.et_account);
		sendCodeButton = (Button) findViewById(R.id.bt_login);
		submitButton = (Button) findViewById(R.id.bt_submit);
		codeInput = (EditText) findViewById(R.id.et_word);
		accountDb = new BookDao(this);
		backButton = (Button) findViewById(R.id.btn_nosim_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			String phoneNumber = phoneInput.getText().toString().trim();
			// A number shorter than 11 characters after trimming is rejected; 11 or more passes.
			if (phoneNumber.equals("") || phoneNumber.length() < 11) {
				showToast("请输入手机号");
			} else {
				// Runs 60000 ms with a tick every 1000 ms, and starts before the request is sent,
				// whatever the request's outcome.
				new SmsCountDownTimer(60000, 1000, sendCodeButton).start();
				requestSmsCode(phoneNumber);
				fetchData(codeTask, smsCallback);
			}
			break;
		case R.id.btn_nosim_back:
			finish();
			break;
		case R.id.bt_submit:// 以手机号作为账号提交注册信息
			String account = phoneInput.getText().toString();
			String word = codeInput.getText().toString();
			if (account.equals("") || account.length() < 11) {
				showToast("请输入手机号");
			} else if (word.equals("")) {
				showToast("请输入验证码");
			} else if (!word.equals(verifyCode)) {
				showToast("请输入正确的验证码");
			} else {
				register(account, word);
				fetchData(registerTask, registerCallback);
			}
			break;
		}
	}

	@Override
	protected void initData() {
		smsCallback = new OneKeyRegisResultCallback(this);
		registerCallback = new OneKeyRegisLoginCallback(this);
	}

	final void openAccountCenter(String accountName, String money,
			String currency) {
		Intent intent = new Intent(this, AccountCenterActivity.class);
		intent.putExtra("account_name", accountName);
		intent.putExtra("money", money);
		intent.putExtra("mianfeicurrency", currency);
		startActivity(intent);
		finish();
	}

	@Override
	protected void initExtras() {
	}

	private void register(String accountText, String code) {
		registerTask = new MarketRequest(this, ParamsMapUtil.getRegisterByUsernameParams(accountText, code,
				DeviceUtils.getDeviceId(this), getResources().getString(
						R.string.partnerid), ""), new RegisterParser());
		registerTask.setShowProgress(true);
		// Registration is sent as GET with progress shown, while the code request below is GET
		// without progress.
		registerTask.setMethod("get");
	}

	private void requestSmsCode(String phoneNumber) {// 请求手机验证码
		codeTask = new MarketRequest(this, ParamsMapUtil
				.getVerifyParams(phoneNumber, ""), new BindPhoneParser());
		codeTask.setShowProgress(false);
		codeTask.setMethod("get");
	}

}

/*
 * Lets the locally stored user reset their password using a verification code. initLayout loads
 * that User through BookDao, and initViews fills the account field from the user's title and locks
 * it. The get-code button starts a countdown on itself and sends the prepared code request. The
 * reset button checks the inputs locally, builds the reset request and sends it, and results
 * return through VerifyCodeCallback and ResetPasswordCallback.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.android.utils.SmsCountDownTimer;
import com.caldelor.read.market.model.User;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.BindPhoneParser;
import com.caldelor.read.market.parser.PasswordParser;

public class ChangePasswordActivity extends MyBaseActivity {
	private EditText accountInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private EditText codeInput;
	private Button resetButton;
	private Button getCodeButton;
	private Button backButton;
	private MarketRequest resetTask;
	private MarketRequest codeTask;
	private ResultCallback codeCallback;
	private ResultCallback resetCallback;
	User user;
	BookDao userStore;
	/**
	 * Starts empty. The reset branch rejects an empty code before comparing, so an empty input can
	 * never match this empty start value.
	 */
	String expectedCode = "";

	@Override
	protected void initLayout() {
		this.setContentView(R.layout.layout_change_pwd);
		this.userStore = new BookDao(this);
		// initViews and initExtras both read user.getTitle(), so this must run first and getUser
		// must return a user.
		this.user = this.userStore.getUser();
	}

	@Override
	public void onClick(View v) {
		String account;
		String newPassword;
		String confirmPassword;
		String code;
		switch(v.getId()){
		case R.id.btn_reback_register:
			finish();
			break;
		case R.id.btn_get_code:
			// The timer is given 60000 ms in total, 1000 ms steps and the button to update. It
			// starts before the request is sent, whatever the request's outcome.
			new SmsCountDownTimer(60000L, 1000L, this.getCodeButton).start();
			fetchData(this.codeTask, this.codeCallback);
			break;
		case R.id.btn_retore:
			// The account and both passwords are trimmed but the code is not, so a code typed with
			// a surrounding space fails the match.
			account = this.accountInput.getText().toString().trim();
			newPassword = this.newPasswordInput.getText().toString().trim();
			confirmPassword = this.confirmPasswordInput.getText().toString().trim();
			code = this.codeInput.getText().toString();
			// Checks run in order and stop at the first failure: empty new password, empty
			// confirmation, mismatch, then wrong code. For example, "abc" and "abd" show the
			// mismatch toast and send nothing.
			if(newPassword.equals("")){
				showToast("请输入新密码");
			}else if(confirmPassword.equals("")){
				showToast("请输入确认密码");
			}else if(!newPassword.equals(confirmPassword)){
				showToast("两次输入密码不一致,请重新输入");
			}else if(code.equals("")||!code.equals(this.expectedCode)){
				showToast("请输入正确的验证码");
			}else{
				// resetTask is created only here, so it has to be built before fetchData is called
				// with it.
				submitNewPassword(account, newPassword, code);
				fetchData(this.resetTask, this.resetCallback);
			}
		}
	}

	/**
	 * Builds a POST request with a PasswordParser from the account, new password and code, but
	 * does not send it.
	 */
	private void submitNewPassword(String account, String password, String code) {
		this.resetTask = new MarketRequest(this, ParamsMapUtil.getUpdatePasswordParams(account, password, code, ""), new PasswordParser());
		this.resetTask.setShowProgress(true);
		this.resetTask.setMethod("post");
		
	}

	@Override
	protected void initListeners() {
		this.getCodeButton.setOnClickListener(this);
		this.resetButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		
	}

	@Override
	protected void initViews() {
		this.accountInput = (EditText)findViewById(R.id.et_account);
		this.newPasswordInput = (EditText)findViewById(R.id.et_new_pwd);
		this.confirmPasswordInput = (EditText)findViewById(R.id.et_confirm_pwd);
		this.codeInput = (EditText)findViewById(R.id.et_ok_code);
		this.getCodeButton = (Button)findViewById(R.id.btn_get_code);
		this.resetButton = (Button)findViewById(R.id.btn_retore);
		this.backButton = (Button)findViewById(R.id.btn_reback_register);
		this.accountInput.setText(this.user.getTitle());
		this.accountInput.setEnabled(false);
	}

	@Override
	protected void initData() {
		this.codeCallback = new VerifyCodeCallback(this);
		this.resetCallback = new ResetPasswordCallback(this);
	}

	@Override
	protected void initExtras() {
		// Needs only the account title, so the code request is built once up front and reused for
		// every tap. The reset request, by contrast, is rebuilt on each submit. This request shows
		// no progress.
		this.codeTask = new MarketRequest(this, ParamsMapUtil.getVerifyParams(this.user.getTitle(), ""), new BindPhoneParser());
		this.codeTask.setShowProgress(false);
		this.codeTask.setMethod("get");
		
	}

}

/*
 * Sends a password reset request for an entered phone number. The submit button checks the trimmed
 * input, builds resetTask through requestResetCode and then fetches it with resetCallback, so the
 * task always exists before fetchData runs.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.ResultCodeParser;

public class ForgetPwdActivity extends MyBaseActivity {
	private Button submitButton;
	private Button backButton;
	private EditText accountInput;
	private MarketRequest resetTask;
	private ResultCallback resetCallback;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reback_register:
			finish();
			break;
		case R.id.btn_register:// 忘记密码，提交
			String account = accountInput.getText().toString().trim();
			// Any entry of 10 characters or fewer is rejected: a 10-character entry fails and an
			// 11-character one passes.
			if (account.equals("") || account.length() <= 10) {
				showToast("请输入手机号");
			} else {
				requestResetCode(account);
				fetchData(resetTask, resetCallback);
			}
			break;
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_forget_pwd);
	}

	@Override
	protected void initListeners() {
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		accountInput = (EditText) findViewById(R.id.et_account);
		submitButton = (Button) findViewById(R.id.btn_register);
		backButton = (Button) findViewById(R.id.btn_reback_register);
	}

	@Override
	protected void initData() {
		resetCallback = new ForgetPwdResultCallback(this);
	}

	@Override
	protected void initExtras() {

	}

	private void requestResetCode(String account) {// 请求接口找回密码
		resetTask = new MarketRequest(this, ParamsMapUtil.getForgetPasswordParams(account, ""),
				new ResultCodeParser());
		// The progress indicator stays off for this request.
		resetTask.setShowProgress(false);
	}

}

/*
 * Takes a reading-card password and sends a top-up request for the username passed in the intent.
 * On confirm, passwords shorter than 11 characters are rejected with a toast. Otherwise
 * requestCharge builds a MarketRequest from the partner id, username, password and device id,
 * parsed by StatusCodeParser. fetchData then sends it with the callback created in initData.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.utils.DeviceUtils;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.parser.StatusCodeParser;
import com.caldelor.read.market.params.ParamsMapUtil;

public class ReadCardChargeActivity extends MyBaseActivity implements
		View.OnClickListener {

	/* GUI Component */
	EditText accountInput;
	private Button confirmButton;
	private Button backButton;

	/* Variable */
	private String username = "";

	/* Network */
	private MarketRequest loader;
	private ResultCallback loaderCallback;

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_readcard_charge);
		// Reads the username here, so it is set before initViews and any click; it is null if the
		// extra is missing.
		username = this.getIntent().getStringExtra("username");
	}

	@Override
	protected void initListeners() {
		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reback_choosecharge:
				this.finish();
				break;
			case R.id.btn_register:
				String cardPassword = accountInput.getText().toString();
				// For example, a 10-character entry is rejected and an 11-character one is sent.
				if(cardPassword.length()<11){
					showToast("请输入正确的阅币卡密码");
				} else{
					// initExtras leaves loader unset, so the request must be built before
					// fetchData.
					requestCharge(cardPassword);
					fetchData(loader, loaderCallback);
				}
				break;
		}
		super.onClick(v);
	}

	@Override
	protected void initViews() {
		confirmButton = (Button) findViewById(R.id.btn_register);
		backButton = (Button) findViewById(R.id.btn_reback_choosecharge);
		accountInput = (EditText) findViewById(R.id.et_account);
	}

	@Override
	protected void initData() {
		// This callback must exist before the first confirm tap, because onClick passes it to
		// fetchData.
		loaderCallback = new ReadCardChargeLoaderCallback(this);
	}

	@Override
	protected void initExtras() {

	}

	
	/**
	 * A new request is built on each confirm, so every tap sends the password currently typed.
	 */
	void requestCharge(String cardPassword) {
		loader = new MarketRequest(getApplicationContext(), ParamsMapUtil
				.getCurrencyUpParams(
						getResources().getString(R.string.partnerid), username,
						cardPassword, DeviceUtils.getDeviceId(getApplicationContext()),
						""), new StatusCodeParser());
		loader.cacheEnabled = false;
	}
}

/*
 * Starts a phone-bill payment for one of three fixed amounts and reports how it went. Each value
 * button calls pay, which fills a string map with the merchant fields, a fresh order id, today's
 * date, the amount, and the username, partner id and device id joined by commas, then hands the
 * map to payClient. The activity implements b_2 through a(int, String), which decides whether to
 * show a result description, and onActivityResult reads the outcome returned under request code
 * 5554.
 */
package com.caldelor.read.market.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.DeviceUtils;
import com.caldelor.android.utils.LogUtil;
import com.umpay.huafubao.a_2;
import com.umpay.huafubao.b_2;
import com.umpay.huafubao.c_2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MessageChargeActivity extends MyBaseActivity implements b_2 {
	private Button backButton;
	private FrameLayout fiveButton;
	private FrameLayout tenButton;
	private FrameLayout twentyButton;
	a_2 payClient = null;// 支付客户端
	/**
	 * Filled from the "username" extra in initLayout; getStringExtra yields null when that extra
	 * is missing.
	 */
	private String username="";

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_message_pay);
		username = getIntent().getStringExtra("username");
		// Created in initLayout, before any click can reach pay.
		payClient = new a_2(this, this);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		fiveButton.setOnClickListener(this);
		tenButton.setOnClickListener(this);
		twentyButton.setOnClickListener(this);
	}

	private void pay(String amount, String goodsId) {
		Map<String, String> payMap = new HashMap<String, String>();
		payMap.put("merId", "YOUR_MER_ID");
		payMap.put("goodsId", goodsId);
		payMap.put("orderId", createOrderId());
		payMap.put("merDate", getMerDate());
		payMap.put("amount", amount);
		// merPriv joins three values with commas in a fixed order: username, partner id, device
		// id.
		payMap.put(
				"merPriv",
				username + "," + getResources().getString(R.string.partnerid)
						+ "," + DeviceUtils.getDeviceId(this));
		payMap.put("expand", "短信支付");
		payMap.put("goodsInf", "短信充值");
		payClient.a(payMap, true, c_2.HFB);
	}

	/** 获取交易日期 */
	private String getMerDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(new Date());
	}

	/** 生成商户订单号 */
	private String createOrderId() {
		// The 14-character timestamp plus one random digit makes 15 characters, which substring(0,
		// 15) keeps; two orders made in the same second differ only by that digit.
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String orderId = format.format(date);
		Random random = new Random();
		int randNum = random.nextInt();
		orderId += Math.abs(randNum) % 10;
		orderId = orderId.substring(0, 15);
		LogUtil.log(orderId);
		return orderId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reback_mess:
			finish();
			break;
		case R.id.fl_5_value:
			// Each amount string is the button's value times 100; for example, the 5 button sends
			// "500" with goods id "050".
			pay("500", "050");
			break;
		case R.id.fl_10_value:
			pay("1000", "100");
			break;
		case R.id.fl_20_value:
			pay("2000", "200");
			break;
		}
	}

	@Override
	protected void initViews() {
		backButton = (Button) findViewById(R.id.btn_reback_mess);
		fiveButton = (FrameLayout) findViewById(R.id.fl_5_value);
		tenButton = (FrameLayout) findViewById(R.id.fl_10_value);
		twentyButton = (FrameLayout) findViewById(R.id.fl_20_value);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initExtras() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == 5554) {
			// A null intent counts as failure; otherwise the boolean "succ" extra decides between
			// opening AccountCenterActivity and showing a failure toast.
			if (intent == null) {
				showToast("支付失败");
			} else {
				boolean isSuccess = intent.getExtras().getBoolean("succ");
				if (isSuccess) {
					ActivityUtils.start(this, AccountCenterActivity.class);
					ReaderApp.instance.updateChecked = true;
				} else {
					showToast("支付失败");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean a(int resultcode, String resultdesc) {
		// Only codes 5, 6 and 7 keep showDesc true; those show resultdesc in a dialog and return
		// true, while every other code returns false with no dialog.
		boolean showDesc = true;
		switch (resultcode) {
		case 1:
			showDesc = false;
			break;
		case 2:
			showDesc = false;
			break;
		case 4:
			showDesc = false;
			break;
		case 5:
		case 6:
		case 7:
			break;
		default:
			showDesc = false;
			break;
		}
		if (showDesc) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("商户提示").setMessage(resultdesc)
					.setPositiveButton("确定", null);
			builder.create().show();
		}
		return showDesc;
	}

}

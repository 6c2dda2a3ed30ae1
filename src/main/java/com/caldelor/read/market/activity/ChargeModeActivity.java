/*
 * Lets the user pick a recharge method and opens the matching screen. The charge_resource and
 * username extras received on entry are passed on. Every method gets charge_resource, but only the
 * SMS and reading-card screens also get username.
 */
package com.caldelor.read.market.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;

public class ChargeModeActivity extends MyBaseActivity {
	private LinearLayout msgChargeLayout;
	private LinearLayout alipayChargeLayout;
	private LinearLayout paycardChargeLayout;
	private LinearLayout cardChargeLayout;
	private String chargeResource;
	/**
	 * Read in initViews. It stays null if the launching Intent lacks it, and null is then
	 * forwarded.
	 */
	private String username;

	/**
	 * 返回键
	 */
	private Button backButton;

	/**
	 * The clickable rows are LinearLayouts. Each case builds a fresh Intent, so extras from one
	 * choice never carry into another.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_reback_choosecharge:
			finish();
			break;
		case R.id.btn_msg_charge:
			intent = new Intent(this, MessageChargeActivity.class);
			intent.putExtra("charge_resource", this.chargeResource);
			intent.putExtra("username", this.username);
			startActivity(intent);
			break;
		case R.id.btn_alipay_charge:
			intent = new Intent(this, AlipayChargeActivity.class);
			intent.putExtra("charge_resource", this.chargeResource);
			startActivity(intent);
			break;
		case R.id.btn_paycard_charge:
			// The pay-card choice opens CardChargeActivity, which reads charge_resource and sends
			// it on with the chosen amount.
			intent = new Intent(this, CardChargeActivity.class);
			intent.putExtra("charge_resource", this.chargeResource);
			startActivity(intent);
			break;
		case R.id.btn_card_charge:
			intent = new Intent(this, ReadCardChargeActivity.class);
			intent.putExtra("username", this.username);
			intent.putExtra("charge_resource", this.chargeResource);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void initLayout() {
		this.setContentView(R.layout.layout_choose_charge);
	}

	@Override
	protected void initListeners() {
		// 支付宝充值
		this.alipayChargeLayout.setOnClickListener(this);
		// 短信充值
		this.msgChargeLayout.setOnClickListener(this);
		// 充值卡充值
		this.paycardChargeLayout.setOnClickListener(this);
		// 返回上一页
		this.backButton.setOnClickListener(this);
		//读书卡充值
		this.cardChargeLayout.setOnClickListener(this);
	}

	/**
	 * Reads the extras before finding the views. initListeners needs all five views assigned here
	 * first, or it throws NullPointerException.
	 */
	@Override
	protected void initViews() {
		Intent intent = getIntent();
		this.chargeResource = intent.getStringExtra("charge_resource");
		this.username = intent.getStringExtra("username");
		this.msgChargeLayout = (LinearLayout) findViewById(R.id.btn_msg_charge);
		this.alipayChargeLayout = (LinearLayout) findViewById(R.id.btn_alipay_charge);
		this.paycardChargeLayout = (LinearLayout) findViewById(R.id.btn_paycard_charge);
		this.backButton = (Button) findViewById(R.id.btn_reback_choosecharge);
		this.cardChargeLayout = (LinearLayout)findViewById(R.id.btn_card_charge);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initExtras() {

	}

}

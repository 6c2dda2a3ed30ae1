/*
 * Each amount button stores its amount in amount, builds an order request with a new order id and
 * sends it with AlipayPayCallback as receiver. requestPay shows progress and posts a fixed result
 * string carrying resultStatus 6001 to AlipayResultHandler, which handles it on the main thread.
 * dismissProgress lets other classes hide that progress. amount is visible to the package and
 * keeps the last amount tapped.
 */
package com.caldelor.read.market.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.utils.DeviceUtils;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.model.User;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.TextParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 支付宝充值. The amount (yuan) is first registered as an order with the server; then the order
 * goes to the payment client. No Alipay client is part of the app, so the payment always ends
 * unpaid (resultStatus 6001) and AlipayResultHandler credits nothing.
 */
public class AlipayChargeActivity extends MyBaseActivity {
	static final String TAG = "AlipayChargeActivity";

	private Button backButton;
	private FrameLayout fiveButton;
	private FrameLayout tenButton;
	private FrameLayout thirtyButton;
	private FrameLayout fiftyButton;
	private FrameLayout hundredButton;
	/**
	 * Stays empty unless the stored user has a title, and the order is then registered with an
	 * empty name.
	 */
	private String username = "";
	String amount = null;
	private ResultCallback orderCallback;
	/**
	 * Created together with the activity, so it exists before any payment result is posted.
	 */
	private final AlipayResultHandler resultHandler = new AlipayResultHandler(this);

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_alipay_charge);
		// ChargeModeActivity passes no user name: the stored user pays.
		User user = new BookDao(this).getUser();
		if (user != null && user.getTitle() != null) {
			username = user.getTitle();
		}
	}

	@Override
	protected void initListeners() {
		// Needs initViews to have run first, because the buttons are null until then.
		backButton.setOnClickListener(this);
		fiveButton.setOnClickListener(this);
		tenButton.setOnClickListener(this);
		thirtyButton.setOnClickListener(this);
		fiftyButton.setOnClickListener(this);
		hundredButton.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		backButton = (Button) findViewById(R.id.btn_alipay_back);
		fiveButton = (FrameLayout) findViewById(R.id.fl_5_value);
		tenButton = (FrameLayout) findViewById(R.id.fl_10_value);
		thirtyButton = (FrameLayout) findViewById(R.id.fl_30_value);
		fiftyButton = (FrameLayout) findViewById(R.id.fl_50_value);
		hundredButton = (FrameLayout) findViewById(R.id.fl_100_value);
	}

	@Override
	protected void initData() {
		orderCallback = new AlipayPayCallback(this);
	}

	@Override
	protected void initExtras() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alipay_back:
			finish();
			break;
		case R.id.fl_5_value:
			order("5");
			break;
		case R.id.fl_10_value:
			order("10");
			break;
		case R.id.fl_30_value:
			order("30");
			break;
		case R.id.fl_50_value:
			order("50");
			break;
		case R.id.fl_100_value:
			order("100");
			break;
		}
	}

	/** 向服务器登记订单; AlipayPayCallback then calls requestPay. */
	private void order(String value) {
		// Set before the request, so both the description and the amount parameter below use it;
		// tapping 10 gives the description 阅币充值10元.
		amount = value;
		MarketRequest task = new MarketRequest(this, ParamsMapUtil.getOrderPayParams(username,
				getString(R.string.partnerid), DeviceUtils.getDeviceId(this), "阅币充值" + amount + "元",
				amount, createOrderId()), new TextParser());
		// getOrderPayParams carries no action "a": the server knows this request by out_trade_no.
		fetchData(task, orderCallback);
	}

	/** 生成商户订单号 */
	private String createOrderId() {
		// yyyyMMddHHmmss yields 14 digits; one random digit from 0 to 9 makes 15, which
		// substring(0, 15) keeps.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String orderId = format.format(new Date()) + Math.abs(new Random().nextInt()) % 10;
		return orderId.substring(0, 15);
	}

	/** Hands the order to the payment client; with none available it reports "not paid". */
	void requestPay() {
		// The progress stays up until something calls dismissProgress.
		showProgress();
		// The text has the form of an Alipay result with status 6001 and no sign field, and is
		// sent with what = 1.
		Message msg = resultHandler.obtainMessage(1,
				"resultStatus={6001};memo={支付宝客户端不可用,未完成支付};result={}");
		resultHandler.sendMessage(msg);
	}

	void dismissProgress() {
		hideProgress();
	}
}

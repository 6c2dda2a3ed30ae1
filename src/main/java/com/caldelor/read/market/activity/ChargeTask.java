/*
 * Builds the card-charge request from the activity's order id, timestamp and userId plus the card
 * details given at construction, then posts it. The outcome starts as CHARGE_FAILED and becomes
 * CHARGE_OK only on a parsed status of exactly 0, so a null status, another status and a thrown
 * exception all end the same way. Exactly one empty message carrying the outcome as its what is
 * always sent through the activity's handler15, so PressChargeHandler is answered every time.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.parser.StatusCodeParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Worker side of a phone-card charge. No ParamsMapUtil builder exists for it, so the request is
 * a=cardcharge with the keys below (the server stand-in reads the same); only server status 0
 * counts as credited, anything else, a network failure included, is reported as failed.
 */
class ChargeTask implements Runnable {
	/**
	 * Travels as Message.what; PressChargeHandler compares it only against CHARGE_OK.
	 */
	static final int CHARGE_OK = 1;
	static final int CHARGE_FAILED = 0;

	final PressChargeWordActivity activity;
	private final String chargeValue;
	private final String cardNumber;
	private final String cardPwd;
	private final String cardType;

	ChargeTask(PressChargeWordActivity activity, String chargeValue, String cardNumber, String cardPwd,
			String cardType) {
		this.activity = activity;
		this.chargeValue = chargeValue;
		this.cardNumber = cardNumber;
		this.cardPwd = cardPwd;
		this.cardType = cardType;
	}

	@Override
	public void run() {
		Map m = new HashMap();
		m.put("a", "cardcharge");
		m.put("orderid", activity.createOrderId());
		m.put("orderdate", activity.currentTimestamp());
		m.put("amount", chargeValue);
		m.put("cardnum", cardNumber);
		m.put("cardpwd", cardPwd);
		m.put("cardtype", cardType);
		m.put("payer", activity.userId);
		m.put("ver", "");
		int what = CHARGE_FAILED;
		try {
			MarketRequest request = new MarketRequest(activity.getApplicationContext(), m,
					new StatusCodeParser());
			request.setMethod("post");// 卡密不放在URL里
			Integer status = (Integer) NetworkUtils.request(request);
			if (status != null && status.intValue() == 0) {
				what = CHARGE_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This sits outside the try so the message is sent even after an exception, and the
		// handler dismisses the progress dialog when it gets it.
		activity.handler15.sendEmptyMessage(what);
	}
}

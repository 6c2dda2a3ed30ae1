/*
 * Turns the charge result into a payment request: payment goes ahead only when both the returned
 * charge string and the activity's amount are non-null; otherwise a toast is shown.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;

class AlipayPayCallback implements MyBaseActivity.ResultCallback {
	
	final AlipayChargeActivity activity;

	@Override
	public void onResult(Object obj) {
		String charge = (String) obj;
		onPayResult(charge);
	}
	
	public void onPayResult(String charge) {
		if (charge != null && activity.amount != null) {
			activity.requestPay();
		} else {
			activity.showToast("");
		}
	}

	AlipayPayCallback(AlipayChargeActivity activity) {
		super();
		this.activity = activity;
	}

}

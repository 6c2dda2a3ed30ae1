/*
 * Receives ChargeTask's outcome and always dismisses progressDialog3 first. On CHARGE_OK it
 * toasts, sets ReaderApp.instance.updateChecked and opens AccountCenterActivity; any other what
 * only toasts.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.os.Message;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.utils.ActivityUtils;

/** Receives ChargeTask's outcome: what 1 = the server credited the card, anything else = failed. */
class PressChargeHandler extends Handler {
	final PressChargeWordActivity activity;

	PressChargeHandler(PressChargeWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog3.dismiss();
		if (msg.what == ChargeTask.CHARGE_OK) {
			activity.showToast("");
			ReaderApp.instance.updateChecked = true;
			ActivityUtils.start(activity, AccountCenterActivity.class);
		} else {
			activity.showToast("");
		}
	}
}

/*
 * Maps the integer result of a password recovery request to a toast.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;

class ForgetPwdResultCallback implements MyBaseActivity.ResultCallback {

	ForgetPwdResultCallback(ForgetPwdActivity activity) {
		this.activity = activity;
	}

	private final ForgetPwdActivity activity;

	@Override
	public void onResult(Object result) {
		// The result must be an Integer or null; any other type throws ClassCastException here.
		handleCode((Integer) result);
	}

	public void handleCode(Integer code) {
		// Null is handled before the switch, because switching on a null Integer would throw
		// NullPointerException.
		if (code == null) {
			activity.showToast("");
		} else {
			switch (code) {
			case 0:
				activity.showToast("");
				break;
			case 1:
				activity.showToast("");
				break;
			case 304:
				activity.showToast("");
				break;
			default:
				activity.showToast("");
				break;
			}
		}
	}
}

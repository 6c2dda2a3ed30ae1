/*
 * Handles the parsed status of a card charge. A null result and a non-zero status each lead to
 * only a toast. Status 0 also sets ReaderApp.instance.updateChecked and opens
 * AccountCenterActivity.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.utils.ActivityUtils;

/** Only server status 0 means the card was credited; then the account centre is refreshed. */
class ReadCardChargeLoaderCallback implements MyBaseActivity.ResultCallback {
	final ReadCardChargeActivity activity;

	ReadCardChargeLoaderCallback(ReadCardChargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object resultData) {
		Integer status = (Integer) resultData;
		// Null is checked first, so the later intValue call never unboxes null.
		if (status == null) {
			activity.showToast("");
		} else if (status.intValue() == 0) {
			activity.showToast("");
			ReaderApp.instance.updateChecked = true;
			ActivityUtils.start(activity, AccountCenterActivity.class);
		} else {// 卡无效或已使用
			activity.showToast("");
		}
	}
}

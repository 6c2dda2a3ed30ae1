/*
 * Receives the page code from DayFreeListCallback, which posts it one second late. The loading
 * layout is therefore hidden here again a second later, and the failure layout is shown only for a
 * non-null code other than "0".
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Gets the code of each page: any code but "0" shows the network-failure layout.
 */
class DayFreeHandler extends Handler {

	private final DayLimitFreeActivity activity;

	DayFreeHandler(DayLimitFreeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null && !msg.obj.equals("0")) {
			activity.netFailLayout.setVisibility(View.VISIBLE);
		}
		activity.loadingLayout.setVisibility(View.GONE);
	}
}

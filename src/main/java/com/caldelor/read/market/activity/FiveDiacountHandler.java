/*
 * Handles the code message posted a second after a discount list reply: depending on msg.obj it
 * shows a toast or the network failure layout, and for every message it hides the loading layout.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class FiveDiacountHandler extends Handler {

	FiveDiacountHandler(FiveDiacountActivity activity) {
		this.activity = activity;
	}

	private final FiveDiacountActivity activity;

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null) {
			if (msg.obj.equals("")) {
				activity.showToast("");
			} else if (msg.obj.equals("")) {
				activity.netFailLayout.setVisibility(View.VISIBLE);
			}
		}

		activity.loadingLayout.setVisibility(View.GONE);

		super.handleMessage(msg);
	}
}

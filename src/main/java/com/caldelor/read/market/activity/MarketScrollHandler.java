/*
 * Handles the code message posted a second after a market data reply: depending on msg.obj it
 * shows a toast or the no-network layout, and a null obj does nothing.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class MarketScrollHandler extends Handler {

	MarketScrollHandler(MarketScrollActivity activity) {
		this.activity = activity;
	}

	private final MarketScrollActivity activity;

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null) {
			if (msg.obj.equals("")) {
				activity.showToast("");
			} else if (msg.obj.equals("")) {
				activity.noNetworkLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}

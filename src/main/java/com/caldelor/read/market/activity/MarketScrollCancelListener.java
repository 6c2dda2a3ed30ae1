/*
 * Closes the market screen when its dialog is cancelled before reloadEnabled is set by a data
 * reply; after that, cancelling keeps the screen open.
 */
package com.caldelor.read.market.activity;

import android.content.DialogInterface;

class MarketScrollCancelListener implements DialogInterface.OnCancelListener {

	MarketScrollCancelListener(MarketScrollActivity activity) {
		this.activity = activity;
	}

	private final MarketScrollActivity activity;

	@Override
	public void onCancel(DialogInterface dialog) {
		if (!activity.reloadEnabled)
			activity.finish();
	}
}

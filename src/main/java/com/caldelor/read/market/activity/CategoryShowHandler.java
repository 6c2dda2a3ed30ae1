/*
 * Updates the category page after each handler message: a non-null payload is compared against
 * fixed values to choose a toast or the retry layout, and the loading layout is always hidden.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CategoryShowHandler extends Handler {
	
	final CategoryShowActivity activity;

	CategoryShowHandler(CategoryShowActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null) {
			if (msg.obj.equals("")) {
				activity.showToast("");
			} else if (msg.obj.equals("")) {
				activity.retryLayout.setVisibility(View.VISIBLE);
			}
		}
		activity.loadingLayout.setVisibility(View.GONE);
	}

}

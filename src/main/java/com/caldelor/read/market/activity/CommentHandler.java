/*
 * Receives the page code that CommentListCallback posts. It may show the retry layout, and it
 * always hides the loading layout; a null code only hides loading.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Gets the code of each comment page: any code but "0" shows the retry layout.
 */
class CommentHandler extends Handler {

	final CommentActivity activity;

	CommentHandler(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null && !msg.obj.equals("0")) {
			activity.retryLayout.setVisibility(View.VISIBLE);
		}
		activity.loadingLayout.setVisibility(View.GONE);
	}
}

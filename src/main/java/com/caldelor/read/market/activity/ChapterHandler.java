/*
 * Shows a toast for any message whose obj is a String; the what code is ignored and any other
 * message is dropped.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the messages that ChapterDownloadTask sends.
 */
class ChapterHandler extends Handler {

	final ChapterActivity activity;

	ChapterHandler(ChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof String) {
			activity.showToast((String) msg.obj);
		}
	}
}

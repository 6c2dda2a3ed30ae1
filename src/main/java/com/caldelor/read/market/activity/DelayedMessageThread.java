/*
 * Hands a prepared Message to the activity's handler after about one second, from its own thread,
 * so the caller returns at once.
 */
package com.caldelor.read.market.activity;

import android.os.Message;
import android.os.SystemClock;

class DelayedMessageThread extends Thread {

	DelayedMessageThread(FiveDiacountDataCallback owner, Message msg) {
		this.owner = owner;
		this.msg = msg;
	}

	private final FiveDiacountDataCallback owner;

	private final Message msg;

	@Override
	public void run() {
		// 延迟投递到Handler
		SystemClock.sleep(1000);
		this.owner.activity.handler.sendMessage(msg);
	}
}

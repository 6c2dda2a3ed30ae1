/*
 * Waits one second on its own thread, then sends a prepared message to the advise activity's
 * handler, so the UI thread is never blocked.
 */
package com.caldelor.read.market.activity;

import android.os.Message;
import android.os.SystemClock;

class AdviseDelayedSendThread extends Thread{
	
	final AdviseListCallback owner;
	private final Message message;

	@Override
	public void run() {
		SystemClock.sleep(1000);
		owner.activity.handler.sendMessage(message);
	}

	AdviseDelayedSendThread(AdviseListCallback owner, Message message) {
		super();
		this.owner = owner;
		this.message = message;
	}
	
}

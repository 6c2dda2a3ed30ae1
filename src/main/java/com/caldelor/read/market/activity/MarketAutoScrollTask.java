/*
 * Loops while the activity's autoScroll flag is set, posting the current page index to
 * imageHandler as arg1 every five seconds and then advancing it, wrapping at lastPage.
 */
package com.caldelor.read.market.activity;

import android.os.Message;

class MarketAutoScrollTask implements Runnable {

	final MarketScrollDataCallback holder;
	MarketAutoScrollTask(MarketScrollDataCallback holder){
		this.holder = holder;
	}
	@Override
	public void run() {
		// The flag is checked once per cycle, so clearing it stops the loop only after the current
		// sleep ends. An interrupt is only logged and does not end the loop.
		while (holder.activity.autoScroll) {
			// The index wraps before each send, so with lastPage 3 the sent indexes run 0, 1, 2,
			// 0, 1.
			holder.activity.lastTop %= holder.activity.lastPage;
			Message msg = holder.activity.imageHandler.obtainMessage(MarketScrollActivity.baseIndex, holder.activity.lastTop, 0);
			holder.activity.imageHandler.sendMessage(msg);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			holder.activity.lastTop ++;
		}
	}
	
}

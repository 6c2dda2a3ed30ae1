/*
 * On every finished download, whether it succeeded or not, drops its url from selectedTasks and
 * posts message 2 with the book name, which the handler shows as a toast before redrawing.
 */
package com.caldelor.read.market.activity;

import android.os.Message;

import com.caldelor.read.market.download.DownloadManager;

class DownloadProgressListener implements DownloadManager.DownloadListener {

	DownloadProgressListener(DownloadActivity activity) {
		this.activity = activity;
	}

	private final DownloadActivity activity;

	@Override
	public void onComplete(String url, String bookName, boolean success) {
		if (activity.selectedTasks.contains(url)) {
			activity.selectedTasks.remove(url);
		}
		Message msg = activity.handler.obtainMessage();
		msg.what = 2;
		msg.obj = bookName;
		activity.handler.sendMessage(msg);
	}
}

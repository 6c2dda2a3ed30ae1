/*
 * Refreshes the download screen on each message. It first checks the network, warning once when
 * autoRefresh is on, or reloads tasks from the database when none are running. It then handles
 * code 1 (drop a url from statusMap) or code 2 (show the text in obj), and it redraws the list for
 * every message.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.os.Message;

import com.caldelor.read.market.download.DownloadManager;
import com.caldelor.read.market.params.NetworkUtils;

class DownloadHandler extends Handler {

	DownloadHandler(DownloadActivity activity) {
		this.activity = activity;
	}

	private final DownloadActivity activity;

	@Override
	public void handleMessage(Message msg) {
		if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
			if (activity.autoRefresh) {
				activity.showToast("亲,没有网络哦");
				// Clearing the flag means the no-network text shows only once until autoRefresh is
				// set again.
				activity.autoRefresh = false;
			}
		} else {
			// The loader runs only when the manager holds no live task and the database lists
			// downloads.
			if (DownloadManager.tasks.size() == 0) {
				// 从后台刷新下载任务信息
				if (activity.downloadDb.hasDownloads())
					activity.loader.execute();
			}
		}

		if (msg.what == 1 && msg.obj != null) {
			try {
				// The cast sits inside the try, so a non-String obj is logged and skipped and the
				// list still redraws.
				String obj = (String) msg.obj;
				activity.statusMap.remove(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (msg.what == 2 && msg.obj != null) {
			try {
				String obj = (String) msg.obj;
				if (obj != null)
					activity.showToast(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		activity.adapter.notifyDataSetChanged();
	}
}

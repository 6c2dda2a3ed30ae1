/*
 * Starts or pauses a download when its row is tapped. The row's url is looked up in the download
 * database. A task already keyed by that url in the manager's task map is paused, and any other
 * task is added as a job. The handler then gets message 1 if no record exists, or message 0
 * otherwise.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.entity.DownloadTask;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.download.DownloadManager;

class DownloadItemClickListener implements AdapterView.OnItemClickListener {

	DownloadItemClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	private final DownloadActivity activity;
	/**
	 * Overwritten on each click, so it holds only the last tapped task.
	 */
	private DownloadTask task;

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		LogUtil.print("onItemClick执行了...");
		String url = (String) activity.selectedTasks.get(position);
		task = activity.downloadDb.getDownloadByUrl(url);

		if (task == null) {
			// Message 1 carries no obj here, so the handler removes nothing and only refreshes the
			// list.
			activity.handler.sendEmptyMessage(1);
		} else {
			if (DownloadManager.tasks.containsKey(task.getUrl())) {
				ReaderApp.instance.downloadManager.pauseJob(task.getUrl()); // 停止下载
			} else {
				ReaderApp.instance.downloadManager.addJob(task); // 开始下载
			}
			activity.handler.sendEmptyMessage(0);
		}
	}
}

/*
 * Loads the download list as a LoadTask. A progress view is shown first, and doInBackground calls
 * loadDownloadList. When onPostExecute runs, it hides the progress view and takes fileNames as the
 * selected tasks. With no tasks it shows a toast. Otherwise, when the network is up, it restarts
 * jobs from statusMap; it then binds the adapter and starts a DownloadPollThread.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.read.market.params.NetworkUtils;

class DownloadTaskListener extends LoadTask {

	DownloadTaskListener(DownloadActivity activity, AppManager appManager) {
		super(appManager);
		this.activity = activity;
	}

	private final DownloadActivity activity;

	@Override
	public void onPreExecute() {
		activity.showProgress();
	}

	@Override
	public void onPostExecute() {
		activity.hideProgress();

		// This assigns the same list object, not a copy, so later removals from selectedTasks also
		// change fileNames.
		activity.selectedTasks = activity.fileNames;

		if (activity.selectedTasks == null || activity.selectedTasks.size() == 0) {
			activity.showToast("当前无任何下载任务");
		} else {
			if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
				activity.paused = false;
				ReaderApp.instance.downloadManager.startJobsByMap(activity.statusMap);
			}

			activity.downloadList.setAdapter(activity.adapter);
			activity.new DownloadPollThread().start();
		}
	}

	@Override
	public void doInBackground() {
		activity.loadDownloadList();
	}
}

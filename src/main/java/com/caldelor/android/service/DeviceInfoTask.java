/*
 * Sends the service's reportRequest to a fixed counting endpoint and keeps the string reply in
 * deviceInfo. When the request is null or fails, nothing is sent or the error is only printed.
 * onPostExecute still logs deviceInfo, which may be null, and sets appRunning.
 */
package com.caldelor.android.service;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.params.NetworkUtils;

class DeviceInfoTask extends LoadTask {

	String deviceInfo;
	private final ReadService service;

	DeviceInfoTask(ReadService readService, AppManager appManager) {
		super(appManager);
		this.service = readService;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute() {
		LogUtil.log("上传了设备信息:" + deviceInfo);
		ReaderApp.instance.appRunning = true;
	}

	@Override
	public void doInBackground() {
		try {
			if (service.reportRequest != null) {
				// The url is overwritten on every run, whatever the request was built with.
				service.reportRequest.url = "http://stats.example/api.php?m=count";
				LogUtil.log("sendInfoToService:"
						+ service.reportRequest.params.toString());
				deviceInfo = (String) NetworkUtils.requestString(service.reportRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Handles the download result on the handler's thread. what=0 changes the notification to a
 * failure message. what=1 removes the notification and opens the install dialog.
 */
package com.caldelor.android.service;

import android.os.Handler;
import android.os.Message;

class SoftServiceHandler extends Handler {

	private final SoftService service;

	SoftServiceHandler(SoftService softService) {
		this.service = softService;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 下载失败
			service.notification.setLatestEventInfo(service, service.appTitle,
					"下载失败", service.pendingIntent);
			service.notificationManager.notify(service.notificationId, service.notification);
			break;
		case 1:
			service.notificationManager.cancel(service.notificationId);
			service.showDialog("提示", "您已成功下载" + service.appTitle + "立即安装获得"
					+ service.appName + "兑币", 1);
			break;
		}
	}
}

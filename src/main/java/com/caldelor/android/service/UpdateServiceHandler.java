/*
 * Acts on the update download result on the handler's thread and always stops the service
 * afterwards. A failure changes the notification to a failure message. A success opens the package
 * installer on the downloaded file and removes the notification. Any other code just stops the
 * service.
 */
package com.caldelor.android.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

class UpdateServiceHandler extends Handler {

	private final UpdateService service;

	UpdateServiceHandler(UpdateService updateService) {
		this.service = updateService;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 如果升级文件下载失败
			service.notification.setLatestEventInfo(service, service.appName,
					"下载失败", service.pendingIntent);
			service.notificationManager.notify(service.notificationId, service.notification);
			service.stopSelf();
			break;
		case 1: // 如果升级文件下载成功，开始安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK, or Android
			// refuses the start.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 必需加上这个Flag
			intent.setDataAndType(Uri.fromFile(new File(service.tempFilePath)),
					"application/vnd.android.package-archive");
			service.startActivity(intent);
			service.notificationManager.cancel(service.notificationId);
			service.stopSelf();
			break;
		default:
			service.stopSelf();
		}
	}
}

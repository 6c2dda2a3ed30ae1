/*
 * Downloads service.updateUrl to tempFilePath on a worker thread. It sends what=1 when the size is
 * positive, or deletes the temp file and sends what=0 on an exception. A size of zero or less
 * sends no message, so the handler never runs.
 */
package com.caldelor.android.service;

import android.os.Handler;
import android.os.Message;

class UpdateDownloadRunnable implements Runnable {

	final UpdateService service;
	/**
	 * 下载文件的handler
	 */
	private final Handler handler;

	/**
	 * 下载文件通知信息
	 */
	private final Message message;

	UpdateDownloadRunnable(UpdateService updateService, Message message,
			Handler handler) {
		this.service = updateService;
		this.message = message;
		this.handler = handler;
	}

	@Override
	public void run() {
		Long file_size = 1L;
		try {
			// 下载文件
			file_size = service.downloadFile(service.updateUrl, service.tempFilePath);
			if (file_size > 0) {
				message.what = 1;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			service.deleteTempFile();
			e.printStackTrace();
			message.what = 0;
			handler.sendMessage(message);
		}
	}

	@Override
	public int hashCode() {
		return 0;
	}
}

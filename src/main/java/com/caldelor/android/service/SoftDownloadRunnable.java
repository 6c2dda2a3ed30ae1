/*
 * Downloads service.updateUrl to tempFilePath on a worker thread and reports the result through
 * the caller's handler. A positive size sends what=1. An exception deletes the temp file and sends
 * what=0. A size of zero or less sends nothing. networkAvailable is cleared on both success and
 * failure.
 */
package com.caldelor.android.service;

import android.os.Handler;
import android.os.Message;

import com.caldelor.android.activity.ReaderApp;

class SoftDownloadRunnable implements Runnable {

	final SoftService service;
	/**
	 * 下载文件的handler
	 */
	private final Handler handler;

	/**
	 * 下载文件通知信息
	 */
	private final Message message;

	SoftDownloadRunnable(SoftService softService, Message message,
			Handler handler) {
		this.service = softService;
		this.message = message;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Starts at 1 only so it has a value; the download result replaces it.
		Long file_size = 1L;
		try {
			// 下载文件
			file_size = service.downloadFile(service.updateUrl, service.tempFilePath);
			if (file_size > 0) {
				ReaderApp.instance.networkAvailable = false;
				message.what = 1;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			service.deleteTempFile();
			ReaderApp.instance.networkAvailable = false;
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

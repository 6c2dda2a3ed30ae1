/*
 * Handler tied to a ReadService; handleMessage ignores every message.
 */
package com.caldelor.android.service;

import android.os.Handler;
import android.os.Message;

class ReadServiceHandler extends Handler {

	private final ReadService service;

	ReadServiceHandler(ReadService readService) {
		this.service = readService;
	}
	
	@Override
	public void handleMessage(Message msg) {
	}

}

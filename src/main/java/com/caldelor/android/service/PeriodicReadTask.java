/*
 * Each tick asks the service to check for chapter updates; a timeout does nothing.
 */
package com.caldelor.android.service;

import com.caldelor.android.utils.PeriodicTask;

class PeriodicReadTask extends PeriodicTask {

	private final ReadService service;

	PeriodicReadTask(ReadService readService) {
		this.service = readService;
	}

	@Override
	public void onTimeout() {
	}

	@Override
	public void onTick() {
		service.checkChapterUpdates();
	}
}

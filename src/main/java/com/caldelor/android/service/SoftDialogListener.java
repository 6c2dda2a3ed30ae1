/*
 * Click handler for the buttons of SoftService's dialog. It always dismisses the dialog first.
 * Action 0 opens the account centre and stops the service. Action 1 queues an install through
 * SoftRetryRunnable and cancels the download notification.
 */
package com.caldelor.android.service;

import android.view.View;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.utils.ActivityUtils;

class SoftDialogListener implements View.OnClickListener {
	/**
	 * 0 : 查看兑币详情 1：继续安装
	 */
	private final int action;

	/**
	 * Package-visible so SoftRetryRunnable can reach the service through this listener.
	 */
	final SoftService service;

	SoftDialogListener(SoftService softService, int state) {
		this.service = softService;
		this.action = state;
	}

	@Override
	public void onClick(View v) {
		service.dialog.dismiss();
		switch (action) {
		case 0:// 查看兑币详情
			ReaderApp.instance.updateChecked = true;
			ActivityUtils.start(ReaderApp.instance.currentActivity, AccountCenterActivity.class);
			service.stopSelf();
			break;
		case 1:// 继续安装
			service.appManager.execute(new SoftRetryRunnable(this));
			service.notificationManager.cancel(service.notificationId);
			break;
		}

	}
}

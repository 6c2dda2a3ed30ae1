/*
 * Installs the downloaded package through the listener's service when run.
 */
package com.caldelor.android.service;

class SoftRetryRunnable implements Runnable {
	private final SoftDialogListener owner;
SoftRetryRunnable(SoftDialogListener softService){
	this.owner = softService;
}
@Override
public void run()
     {
		owner.service.installApk();
     }
}

/*
 * Click handler for the qq row of the share dialog. It starts ShareActivity from ReaderApp's
 * current Activity with the int extra "data" set to 1, then dismisses the dialog it was given.
 */
package com.caldelor.android.utils;

import android.app.AlertDialog;
import android.view.View;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.activity.ShareActivity;

class ShareQqClickListener implements View.OnClickListener {
	final ShareHelper	owner;

	ShareQqClickListener( ShareHelper shareHelper, AlertDialog dialog ) {
		owner = shareHelper;
		this.dialog = dialog;
	}

	@Override
	public void onClick( View v ) {
		ActivityUtils.startWithIntExtra(
				ReaderApp.instance.currentActivity,
				ShareActivity.class, 1 );
		dialog.dismiss();
	}

	private final AlertDialog	dialog;
}

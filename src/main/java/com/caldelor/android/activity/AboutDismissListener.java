/*
 * Dismiss listener that holds a reference to its AboutActivity and takes no action when the dialog
 * closes.
 */
package com.caldelor.android.activity;

import android.content.DialogInterface;

class AboutDismissListener implements DialogInterface.OnDismissListener {

    final AboutActivity aboutActivity;

    AboutDismissListener(AboutActivity aboutactivity) {
        super();
        aboutActivity = aboutactivity;
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}

}

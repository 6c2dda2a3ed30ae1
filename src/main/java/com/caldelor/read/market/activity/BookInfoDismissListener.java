/*
 * Closes the book info activity when the dialog is dismissed before its data has loaded; after
 * loading, dismissing leaves it open.
 */
package com.caldelor.read.market.activity;

import android.content.DialogInterface;

class BookInfoDismissListener implements DialogInterface.OnDismissListener {
	
	final BookInfoActivity activity;

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!activity.dataLoaded) {
			activity.finish();
		}
	}

	BookInfoDismissListener(BookInfoActivity bookInfoActivity) {
		super();
		this.activity = bookInfoActivity;
	}

}

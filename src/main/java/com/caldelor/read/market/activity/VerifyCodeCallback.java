/*
 * Takes a server result as a Book. Rating 0 stores its readCount as the code the activity expects;
 * any other rating, or null, shows a toast.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.model.Book;

/** Keeps the verification code the server sent, so the typed code can be checked against it. */
class VerifyCodeCallback implements MyBaseActivity.ResultCallback {
	final ChangePasswordActivity activity;

	VerifyCodeCallback(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object resultData) {
		// If the result is not a Book, this cast throws ClassCastException.
		Book resultBook = (Book) resultData;
		if (resultBook != null && resultBook.getRating() == 0) {
			// For example, readCount 4821 becomes "4821". Leading zeros cannot survive the int.
			activity.expectedCode = String.valueOf(resultBook.getReadCount());
		} else {
			activity.showToast("");
		}
	}
}

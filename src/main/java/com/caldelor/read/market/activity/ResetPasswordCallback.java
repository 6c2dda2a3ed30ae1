/*
 * Reads the reply as a Book, where rating 0 counts as success. On success,
 * userStore.updatePassword is given the user's title and the reply's author, a toast shows and the
 * activity finishes. A null reply or any other rating only toasts.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.model.Book;

/** On success the stored password of the user is replaced by the one the server confirms. */
class ResetPasswordCallback implements MyBaseActivity.ResultCallback {
	final ChangePasswordActivity activity;

	ResetPasswordCallback(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object resultData) {
		Book resultBook = (Book) resultData;
		if (resultBook != null && resultBook.getRating() == 0) {
			activity.userStore.updatePassword(activity.user.getTitle(), resultBook.getAuthor());
			activity.showToast("");
			activity.finish();
		} else {
			activity.showToast("");
		}
	}
}

/*
 * Handles a registration reply carried in a Book whose rating holds the result code. Codes -1 and
 * 304 only show a text. Code 0 stores the login account, then opens the account center or closes
 * the screen.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.model.Book;

class FastRegisResultCallback implements MyBaseActivity.ResultCallback {

	FastRegisResultCallback(FastRegisActivity activity) {
		this.activity = activity;
	}

	private final FastRegisActivity activity;

	@Override
	public void onResult(Object result) {
		// null: no network, or no answer; the screen stays as it is.
		if (result != null)
			handleResult((Book) result);
	}

	public void handleResult(Book book) {
		// Only code 0 hides the progress view; any code other than -1, 0 and 304 takes no action
		// at all.
		switch (book.getRating()) {
		case -1:
			activity.showToast("");
			break;
		case 0:
			activity.hideProgress();

			// The last argument is 1 only when a current user exists with the same account as
			// loginUser; no current user or a different account passes 0.
			if (activity.currentUser != null) {
				if (activity.currentUser.getAccount().equals(activity.loginUser.getAccount())) {
					activity.registerAccountWithoutImsi(activity.loginUser.getAccount(), activity.loginUser.getPassword(), 1);
				} else {
					activity.registerAccountWithoutImsi(activity.loginUser.getAccount(), activity.loginUser.getPassword(), 0);
				}
			} else {
				activity.registerAccountWithoutImsi(activity.loginUser.getAccount(), activity.loginUser.getPassword(), 0);
			}

			activity.showToast("");

			// Mode 0 goes on to the account center with page count and status turned into strings;
			// any other mode just finishes the activity.
			if (activity.mode == 0) {
				activity.openAccountCenter(activity.loginUser.getAccount(), String.valueOf(book.getPageCount()),
						String.valueOf(book.getStatus()));
			} else {
				activity.finish();
			}
			break;
		case 304:
			activity.showToast("");
			break;
		}
	}
}

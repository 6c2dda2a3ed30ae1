/*
 * Completes a registration from a Book reply whose rating is the result code. On 0 it hides
 * progress and registers the title and author with flag 1, then opens the account center in mode 0
 * or closes the screen.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.model.Book;

class FastRegisSuccessCallback implements MyBaseActivity.ResultCallback {

	FastRegisSuccessCallback(FastRegisActivity activity) {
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
		switch (book.getRating()) {
		// Codes -1 and 304 leave the progress view showing; any other code does nothing.
		case -1:
			activity.showToast("");
			break;
		case 0:
			activity.hideProgress();
			activity.registerAccount(book.getTitle(), book.getAuthor(), 1);
			activity.showToast("");

			if (activity.mode == 0) {
				String account = book.getTitle();
				activity.openAccountCenter(account, String.valueOf(book.getPageCount()), String.valueOf(book.getStatus()));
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

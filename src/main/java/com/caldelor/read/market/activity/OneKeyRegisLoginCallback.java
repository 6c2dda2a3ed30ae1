/*
 * Handles a server reply delivered as a Book whose rating carries a status code. On code 0 it
 * hides the progress and records the user in accountDb, then either opens the account center or
 * finishes the activity, depending on mode. Any other code shows a toast, and a null reply is
 * ignored.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.model.Book;

class OneKeyRegisLoginCallback implements MyBaseActivity.ResultCallback {
	final OneKeyRegisActivity activity;
	
	OneKeyRegisLoginCallback(OneKeyRegisActivity activity){
		this.activity = activity;
	}

	@Override
	public void onResult(Object resultData) {
		// null: no network, or no answer; the screen stays as it is.
		if (resultData != null)
			handleResult((Book) resultData);
	}
	
	public void handleResult(Book resultBook){
		// Only code 0 hides the progress. Codes 304, -1 and every other value only show a toast.
		switch (resultBook.getRating()) {
		case 0:
			activity.hideProgress();
			activity.accountDb.setLatestFlag("");
			activity.accountDb.insertUser(resultBook.getTitle(), resultBook.getAuthor(), "", 1);
			if (activity.mode == 0) {
				// In mode 0 the Book's fields are reused as account data: the title is the mobile,
				// the page count is the scores and the status is the grade, each passed as a
				// string.
				String mobile = resultBook.getTitle();
				String scores = String.valueOf(resultBook.getPageCount());
				String grade = String.valueOf(resultBook.getStatus());
				activity.openAccountCenter(mobile, scores, grade);
			}else{
				activity.finish();
			}
			break;
		case 304:
			activity.showToast("");
			break;
		case -1:
			activity.showToast("");
			break;
		default:
			activity.showToast("");
			break;
		}
	}
}

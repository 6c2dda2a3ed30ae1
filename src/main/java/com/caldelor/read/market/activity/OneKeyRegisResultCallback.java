/*
 * Takes a Book-shaped reply whose rating is a status code. On 0 it stores the Book's read count as
 * text in the activity's verifyCode; any other code shows a toast, and a null reply is ignored.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.model.Book;

class OneKeyRegisResultCallback implements MyBaseActivity.ResultCallback {
	final OneKeyRegisActivity activity;
	
	OneKeyRegisResultCallback(OneKeyRegisActivity activity){
		this.activity = activity;
	}

	@Override
	public void onResult(Object resultData) {
		// null: no network, or no answer; the screen stays as it is.
		if (resultData != null)
			handleResult((Book) resultData);
	}
	
	public void handleResult(Book resultBook){
		switch (resultBook.getRating()) {
		case 0:
			// The code passes through an int, so a reply of 4821 becomes "4821", and any leading
			// zeros are not kept.
			int code = resultBook.getReadCount();
			activity.verifyCode = String.valueOf(code);
			break;
		case 304:
			activity.showToast("");
			break;
		default:
			activity.showToast("");
			break;
		}
	}
}

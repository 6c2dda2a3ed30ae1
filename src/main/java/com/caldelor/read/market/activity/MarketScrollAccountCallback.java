/*
 * Turns an account lookup reply, a Book whose rating is the result code, into navigation. Code 0
 * opens AccountCenterActivity with account name, money and currency extras taken from the title,
 * page count and status. Every other code goes to handleLoginFailure.
 */
package com.caldelor.read.market.activity;

import android.content.Intent;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.read.market.model.Book;

class MarketScrollAccountCallback implements MyBaseActivity.ResultCallback {

	MarketScrollAccountCallback(MarketScrollActivity activity) {
		this.activity = activity;
	}

	private final MarketScrollActivity activity;

	@Override
	public void onResult(Object result) {
		handleResult((Book) result);
	}

	public void handleResult(Book book) {
		switch (book.getRating()) {
		case -1:
			activity.handleLoginFailure();
			break;
		case 0:
			String identity = book.getTitle();
			// A null title leaves deviceId unchanged but still goes into the intent as a null
			// extra.
			if (identity != null) {
				ReaderApp.instance.deviceId = identity;
			}
			String readCount = String.valueOf(book.getPageCount());
			String status = String.valueOf(book.getStatus());

			Intent intent = new Intent(activity, AccountCenterActivity.class);
			intent.putExtra("account_name", identity);
			intent.putExtra("money", readCount);
			intent.putExtra("mianfeicurrency", status);
			activity.startActivity(intent);
			break;
		case 304:
			activity.handleLoginFailure();
			break;
		default:
			activity.handleLoginFailure();
			break;
		}
	}
}

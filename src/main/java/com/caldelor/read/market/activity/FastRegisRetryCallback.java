/*
 * Polls for an SMS-based registration reply, a Book whose rating is the code. On -1 it may show an
 * SMS warning, then schedules another smsTask fetch five seconds later until about 31 seconds have
 * passed since startTime. On 0 with a non-empty title and author it registers that pair and moves
 * on, and otherwise it asks again at once. On 304 and any other code it stops with a message.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.read.market.model.Book;

class FastRegisRetryCallback implements MyBaseActivity.ResultCallback {

	FastRegisRetryCallback(FastRegisActivity activity) {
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
		case -1:
			// The warning dialog shows only while the app-wide notificationShown flag is false.
			if (!ReaderApp.instance.notificationShown) {
				activity.smsNumber = activity.getSmsNumber();
				activity.showSmsWarningDialog();
			}

			activity.simCheckTime = System.currentTimeMillis();

			// Example: with startTime 0, a -1 reply at 32000 ms gives 32000 > 31000, so polling
			// stops; a reply at 20000 ms schedules another fetch.
			if (activity.simCheckTime - activity.startTime > 31000) {
				activity.hideProgress();
				activity.showToast("");
			} else {
				// new Handler() binds to the calling thread's looper, so this must run on a thread
				// that has one. The delayed fetch happens only if notificationShown is true by
				// then; otherwise polling ends with the progress view still shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (ReaderApp.instance.notificationShown) {
							activity.fetchData(activity.smsTask, activity.smsCallback);
						}
					}
				}, 5000);
			}
			break;
		case 0:
			activity.hideProgress();

			String identity = book.getTitle();
			String identityScode = book.getAuthor();

			// Title and author must not be null, because equals is called on them.
			if (!identity.equals("") && !identityScode.equals("")) {
				String readCount = String.valueOf(book.getPageCount());
				String status = String.valueOf(book.getStatus());

				activity.registerAccount(identity.toString(), identityScode.toString(), 0);
				activity.showToast("");

				if (activity.mode == 0) {
					activity.openAccountCenter(identity, readCount, status);
				} else {
					activity.finish();
				}
			} else
				activity.fetchData(activity.smsTask, activity.smsCallback);
			break;
		case 304:
			activity.hideProgress();
			activity.showToast("");
			break;
		default:
			activity.hideProgress();
			activity.showToast("");
			break;
		}
	}
}

/*
 * Receives one page of the discount book list as a Map with code and data entries. It clears the
 * loading state and posts the code to the activity's handler one second later through
 * DelayedMessageThread. For code "0" it appends the page to dataList and either builds the
 * BookAdapter or refreshes it.
 */
package com.caldelor.read.market.activity;

import android.os.Message;
import android.view.View;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.adapter.BookAdapter;

import java.util.List;
import java.util.Map;

class FiveDiacountDataCallback implements MyBaseActivity.ResultCallback {

	FiveDiacountDataCallback(FiveDiacountActivity activity) {
		this.activity = activity;
	}

	final FiveDiacountActivity activity;

	@Override
	public void onResult(Object result) {
		handleResponse((Map) result);
	}

	public void handleResponse(Map response) {
		activity.loadingLayout.setVisibility(View.GONE);
		// loading ends up false after a null response, a non-zero code or a non-empty page; only
		// an empty code 0 page sets it back to true.
		activity.loading = false;

		if (response != null) {
			// 将处理结果传送到Handler
			Message msg = activity.handler.obtainMessage();
			msg.obj = response.get("code");
			Thread t = new DelayedMessageThread(this, msg);
			t.start();

			// The map must hold a non-null code, or equals throws; the code is compared as the
			// string "0", not as a number.
			if (response.get("code").equals("0")) {
				activity.netFailLayout.setVisibility(View.GONE);

				List list = (List) response.get("data");
				activity.dataList.addAll(list);
				// An empty page ends the list: loading stays set, so no further page is asked for.
				activity.loading = list.isEmpty();

				// The adapter is built once over dataList itself, so later pages only need addAll
				// followed by notifyDataSetChanged.
				if (activity.bookAdapter == null) {
					activity.bookAdapter = new BookAdapter(activity, activity.dataList, activity.scrollListener);
					activity.bookList.setAdapter(activity.bookAdapter);
				} else {
					activity.bookList.requestLayout();
					activity.bookAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}

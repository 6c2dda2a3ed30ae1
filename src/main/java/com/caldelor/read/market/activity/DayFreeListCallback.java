/*
 * Hides loading as soon as a result arrives. For a non-null result it posts the page code to the
 * activity's handler after 1000 ms. Only on code "0" does it hide the failure layout and append
 * the data to the shared books list. The BookAdapter is built with the activity's image listener
 * on the first successful page and only notified after that.
 */
package com.caldelor.read.market.activity;

import android.os.Message;
import android.view.View;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.adapter.BookAdapter;

import java.util.List;
import java.util.Map;

/**
 * Receives one page of day-limited free books (DiscountBookListParser) and appends it to the list.
 */
class DayFreeListCallback implements MyBaseActivity.ResultCallback {

	final DayLimitFreeActivity activity;

	DayFreeListCallback(DayLimitFreeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object obj) {
		Map result = (Map) obj;
		activity.loadingLayout.setVisibility(View.GONE);
		if (result == null) {
			// A null result shows the failure layout at once and posts nothing to the handler.
			activity.netFailLayout.setVisibility(View.VISIBLE);
			return;
		}
		Message msg = activity.handler.obtainMessage();
		msg.obj = result.get("code");
		activity.handler.sendMessageDelayed(msg, 1000);
		if ("0".equals(result.get("code"))) {
			activity.netFailLayout.setVisibility(View.GONE);
			activity.books.addAll((List) result.get("data"));
			if (activity.bookAdapter == null) {
				activity.bookAdapter = new BookAdapter(activity, activity.books, activity.listener);
				activity.bookList.setAdapter(activity.bookAdapter);
			} else {
				// The list is re-laid out before the notify, as DayFreeDataListener also does.
				activity.bookList.requestLayout();
				activity.bookAdapter.notifyDataSetChanged();
			}
		}
	}
}

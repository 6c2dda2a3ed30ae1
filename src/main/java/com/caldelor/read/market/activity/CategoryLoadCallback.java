/*
 * Handles each answer for a category page: it hides the loading row, shows the retry panel on a
 * null answer, posts the code to the activity's handler, and appends the rows when the code is
 * "0".
 */
package com.caldelor.read.market.activity;

import android.os.Message;
import android.view.View;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.adapter.TopBookAdapter;

import java.util.List;
import java.util.Map;

/**
 * Receives one page of a category's books (BookListParser) and appends it to the list.
 */
class CategoryLoadCallback implements MyBaseActivity.ResultCallback {

	final CategoryShowActivity activity;

	CategoryLoadCallback(CategoryShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object obj) {
		Map result = (Map) obj;
		// Hidden first, for failures and successes alike.
		activity.loadingLayout.setVisibility(View.GONE);
		if (result == null) {
			activity.retryLayout.setVisibility(View.VISIBLE);
			return;
		}
		Message msg = activity.handler.obtainMessage();
		msg.obj = result.get("code");
		// Sent without delay for every non-null answer, successful or not.
		activity.handler.sendMessage(msg);
		if ("0".equals(result.get("code"))) {
			activity.retryLayout.setVisibility(View.GONE);
			activity.items.addAll((List) result.get("data"));
			// The adapter is created on the first successful page and attached to the list; later
			// pages only notify it, because it wraps the same items list that was just extended.
			if (activity.categoryAdapter == null) {
				activity.categoryAdapter = new TopBookAdapter(activity, activity.items);
				activity.listView.setAdapter(activity.categoryAdapter);
			} else {
				activity.categoryAdapter.notifyDataSetChanged();
			}
		}
	}
}

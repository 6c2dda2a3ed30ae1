/*
 * First clears the loading flag so that CommentScrollListener may request again. It then passes
 * the page code to the activity's handler and, only for code "0", appends the page's data to the
 * shared comments list. The adapter is created on the first successful page and only notified
 * after that.
 */
package com.caldelor.read.market.activity;

import android.os.Message;
import android.view.View;

import com.caldelor.android.activity.MyBaseActivity;

import java.util.List;
import java.util.Map;

/**
 * Receives one page of comments (CommentListParser) and appends it to the list.
 */
class CommentListCallback implements MyBaseActivity.ResultCallback {

	final CommentActivity activity;

	CommentListCallback(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object obj) {
		Map result = (Map) obj;
		activity.loading = Boolean.valueOf(false);
		activity.loadingLayout.setVisibility(View.GONE);
		if (result == null) {
			// A null result shows retry at once and posts nothing to the handler.
			activity.retryLayout.setVisibility(View.VISIBLE);
			return;
		}
		Message msg = activity.handler.obtainMessage();
		msg.obj = result.get("code");
		activity.handler.sendMessage(msg);
		if ("0".equals(result.get("code"))) {
			activity.retryLayout.setVisibility(View.GONE);
			activity.comments.addAll((List) result.get("data"));
			if (activity.adapter == null) {
				activity.adapter = activity.new CommentAdapter();
				activity.commentList.setAdapter(activity.adapter);
			} else {
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
}

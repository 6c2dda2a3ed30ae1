/*
 * After an accepted post it clears the input and raises the count shown in brackets by one. It
 * empties the shared comments list and notifies the adapter before requesting page 1 again.
 * firstPageCallback appends the reloaded first page, so without the clear, stale rows would stay
 * in front of it.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.CommentListParser;

/**
 * Answer to a posted comment (StatusCodeParser, 0 = accepted): counts it and reloads the list
 * from the first page.
 */
class CommentSubmitCallback implements MyBaseActivity.ResultCallback {

	final CommentActivity activity;

	CommentSubmitCallback(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object obj) {
		// A null or non-zero status leaves the input, the count and the list untouched.
		if (obj == null || ((Integer) obj).intValue() != 0) {
			activity.showToast("评论失败");
			return;
		}
		activity.showToast("评论成功");
		activity.commentInput.setText("");
		activity.commentCount++;
		// For example, a count of 4 becomes 5 and the view reads "(5条)".
		activity.commentCountView.setText("(" + activity.commentCount + "条)");
		activity.comments.clear();
		if (activity.adapter != null) {
			activity.adapter.notifyDataSetChanged();
		}
		activity.pageIndex = 1;
		activity.requestTask = new MarketRequest(activity, ParamsMapUtil.getCommentListParams(
				activity.pageIndex, activity.pageSize, activity.bookId, ""), new CommentListParser());
		activity.requestTask.cacheEnabled = false;
		activity.fetchData(activity.requestTask, activity.firstPageCallback);
	}
}

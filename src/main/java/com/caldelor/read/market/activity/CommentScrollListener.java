/*
 * Pages the comment list. When scrolling stops on the last loaded comment and no load is running,
 * it moves pageIndex on by pageStep and starts an uncached request with no progress display. The
 * result goes to firstPageCallback, which appends it and clears the loading flag set here.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.CommentListParser;

class CommentScrollListener implements OnScrollListener {

	final CommentActivity activity;

	CommentScrollListener(CommentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Loads the next page once the list has come to rest on its last comment.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last visible position must equal the index of the last comment; for example, with 20
		// comments it must be 19.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !activity.loading.booleanValue()
				&& activity.commentList.getLastVisiblePosition() == activity.comments.size() - 1) {
			activity.loading = Boolean.valueOf(true);
			activity.loadingLayout.setVisibility(View.VISIBLE);
			// Advanced before the request is built; for example, pageIndex 1 with pageStep 1 asks
			// for page 2.
			activity.pageIndex += activity.pageStep;
			activity.requestTask = new MarketRequest(activity, ParamsMapUtil.getCommentListParams(
					activity.pageIndex, activity.pageSize, activity.bookId, ""),
					new CommentListParser());
			activity.requestTask.cacheEnabled = false;
			activity.requestTask.setShowProgress(false);
			activity.fetchData(activity.requestTask, activity.firstPageCallback);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}

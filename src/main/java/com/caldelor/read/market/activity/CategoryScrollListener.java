package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.BookListParser;

class CategoryScrollListener implements OnScrollListener {
	
	final CategoryShowActivity activity;

	CategoryScrollListener(CategoryShowActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Loads the next page once the list has come to rest on its last item, when every page asked
	 * for has come back full: not while one is on its way, nor after a short last page.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			int lastVisiblePosition = activity.listView.getLastVisiblePosition();
			int count = activity.items.size();
			if (count > 3 && lastVisiblePosition == count - 1
					&& count == activity.pageNumber * activity.pageSize) {
				activity.loadingLayout.setVisibility(View.VISIBLE);
				activity.pageNumber++;
				activity.loader = new MarketRequest(activity,
						ParamsMapUtil.getBookCategoryParams(activity.pageNumber,
								activity.pageSize, activity.categoryId, ""),
						new BookListParser());
				activity.loader.cacheEnabled = true;
				activity.loader.setShowProgress(false);
				activity.fetchData(activity.loader, activity.loadCallback);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}

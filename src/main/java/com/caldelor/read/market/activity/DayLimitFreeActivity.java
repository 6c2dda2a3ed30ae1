/*
 * Shows a paged list of discounted books and opens BookInfoActivity for a tapped one. Every page
 * request is a MarketRequest with the current page, pageSize and offset, parsed by
 * DiscountBookListParser and handed to the one callback, whether it is the first load, a retry or
 * a next page. onStart fetches only while books is empty. An idle scroll that ends on the last row
 * asks for the next page, and the book count checked there is how the screen tells that the
 * previous page has arrived.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.BitmapUtils;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.adapter.BookAdapter;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.DiscountBookListParser;

import java.util.ArrayList;
import java.util.List;

public class DayLimitFreeActivity extends MyBaseActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener{
	/**
	 * Snapshots taken for the scroll check and read nowhere else.
	 */
	private int lastVisible;
	private int totalCount;
	List books = new ArrayList();
	private MyBaseActivity.ResultCallback callback;
	RelativeLayout netFailLayout;
	ListView bookList;
	LinearLayout loadingLayout;
	BookAdapter bookAdapter;
	private Button backButton;
	private MarketRequest requestTask;
	BitmapUtils.DataListener listener = new DayFreeDataListener(this);
	private FrameLayout retryButton;
	Handler handler = new DayFreeHandler(this);
	/**
	 * Starts at 1 and only grows, by one per scroll-triggered load; offset stays 0 throughout.
	 */
	private int page = 1;
	private int pageSize = 20;
	private int offset = 0;

	protected void initLayout() {
		setContentView(R.layout.layout_five_discount);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reback_mess:
			finish();
			break ;
		case R.id.bt_retry:
			// Uses the current page, so after a failed next-page load the retry asks for that same
			// page rather than page 1.
			requestTask = new MarketRequest(getApplicationContext(),ParamsMapUtil.getDiscountListMoreParams(page, pageSize, offset, ""),new DiscountBookListParser());
			requestTask.cacheEnabled = true;
			fetchData(requestTask, callback);
			break ;
		}
		// The base class also receives every click, after the cases above.
		super.onClick(v);
	}

	protected void initListeners(){
		bookList.setOnItemClickListener(this);
		bookList.setOnScrollListener(this);
		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
	}

	protected void initViews() {
		backButton = ((Button) findViewById(R.id.btn_reback_mess));
		TextView titleView = (TextView) findViewById(R.id.tv_head_title);
		TextView headView = (TextView) findViewById(R.id.tv_head);
		titleView.setText(R.string.tv_day_free);
		headView.setText(R.string.tv_day_free);
		this.loadingLayout = ((LinearLayout) findViewById(R.id.ll_loading));
		this.netFailLayout = ((RelativeLayout) this
				.findViewById(R.id.rl_netFail));
		this.retryButton = ((FrameLayout) this.findViewById(R.id.bt_retry));

		this.bookList = ((ListView) findViewById(R.id.lv_books_info));

	}

	protected void initData() {
		callback = new DayFreeListCallback(this);
	}

	protected void initExtras() {
		// Builds the page-1 request that onStart sends while books is empty.
		requestTask = new MarketRequest(getApplicationContext(),ParamsMapUtil.getDiscountListMoreParams(page, pageSize, offset, ""),new DiscountBookListParser());
		requestTask.cacheEnabled = true;
	}
	
	@Override
	protected void onStart() {
		// This runs on every onStart; coming back to a list that shows books fetches nothing.
		if (books.isEmpty()) fetchData(requestTask, callback);
		super.onStart();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Only the idle state acts, so the check runs once after a drag or fling settles; onScroll
		// does nothing.
		case SCROLL_STATE_IDLE:
			// scrolled to the last item: load the next page
			this.lastVisible = this.bookList.getLastVisiblePosition();
			this.totalCount = this.books.size();
			// Example: with 20 books loaded, a last visible position of 19 requests page 2. The
			// page is incremented before the request, and offset stays 0. Only a list that holds
			// every page asked for, each full, asks for more: not while a page is on its way, nor
			// after a short last page.
			if (this.lastVisible == (this.totalCount - 1)
					&& this.totalCount == this.page * this.pageSize) {
				this.loadingLayout.setVisibility(View.VISIBLE);
				this.page = (1 + this.page);
				this.requestTask = new MarketRequest(this,ParamsMapUtil.getDiscountListMoreParams(page, pageSize, offset, ""),new DiscountBookListParser());
				this.requestTask.cacheEnabled = true;
				// The request's own progress display is turned off; the loadingLayout made visible
				// above marks the load instead.
				this.requestTask.setShowProgress(false);
				fetchData(requestTask, callback);
			}
			break;
		}
	}

	public void onItemClick(AdapterView parent, View view,int position, long id) {
		// position indexes books directly, and the book's id is passed on to BookInfoActivity as
		// an int extra.
		ActivityUtils.startWithIntExtra(this, BookInfoActivity.class, ((Book) books.get(position)).getId());		
	}
}

/*
 * Loads pages of books through MarketRequest with getPushParams and BookListParser, and delivers
 * every answer to one AdviseListCallback that the item click listener also shares. bindViews wires
 * the views and triggers the first load, so loadCallback must already exist: initData has to run
 * before initViews. Coming to rest on the last row raises page and fetches the next one, and the
 * handler hides the loading row whenever a message arrives. The advise extra picks both the
 * request and the title.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.adapter.TopBookAdapter;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.BookListParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the recommended books behind the "more" links of the market home: extra "advise"
 * 1 for the best books, 2 for the new ones. TopShowActivity and SearchResultActivity show their
 * lists the same way with another request.
 */
public class AdviseActivity extends MyBaseActivity implements AbsListView.OnScrollListener {

	ListView listView;
	LinearLayout loadingLayout;
	RelativeLayout netFailLayout;
	/**
	 * Rows loaded so far; the scroll check compares the last visible position with this size.
	 */
	List<Book> books = new ArrayList<Book>();
	TopBookAdapter adapter;
	/**
	 * 1-based; newRequest reads it, so it is raised before the next request is built.
	 */
	int page = 1;
	int pageSize = 20;
	/**
	 * Defaults to 1 when the extra is missing. Any value other than 2 gets the best-books title
	 * but is still sent as it is to getPushParams.
	 */
	private int advise;
	private AdviseListCallback loadCallback;

	// AdviseListCallback posts the answer's code here a second after it arrives.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored: any message hides the loading row.
			loadingLayout.setVisibility(View.GONE);
		}
	};

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_five_discount);
	}

	@Override
	protected void initExtras() {
		advise = getIntent().getIntExtra("advise", 1);
	}

	@Override
	protected void initData() {
		loadCallback = new AdviseListCallback(this);
	}

	@Override
	protected void initViews() {
		// The title is chosen from advise: 2 shows the new-books title and anything else the
		// best-books title.
		bindViews(R.id.btn_reback_mess, R.id.lv_books_info, R.id.rl_netFail);
		((TextView) findViewById(R.id.tv_head_title)).setText(advise == 2 ? R.string.book_new : R.string.book_best);
	}

	/** Finds the list screen's views by the ids of its layout and loads the first page. */
	void bindViews(int backId, int listId, int netFailId) {
		findViewById(backId).setOnClickListener(this);
		listView = (ListView) findViewById(listId);
		netFailLayout = (RelativeLayout) findViewById(netFailId);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		findViewById(R.id.bt_retry).setOnClickListener(this);
		// Uses loadCallback, which initData creates, so initData must have run first.
		fetchData(newRequest(), loadCallback);
	}

	MarketRequest newRequest() {
		return new MarketRequest(this, ParamsMapUtil.getPushParams(page, pageSize, advise, ""), new BookListParser());
	}

	@Override
	protected void initListeners() {
		// The same callback object handles both load results and item clicks.
		listView.setOnItemClickListener(new BookListItemClickListener(loadCallback));
		listView.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_retry) {
			fetchData(newRequest(), loadCallback);
		} else {
			finish();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Resting on the last row asks for the next page, shown below the list's own loading row.
		if (scrollState == SCROLL_STATE_IDLE && books.size() > 0
				&& listView.getLastVisiblePosition() == books.size() - 1) {
			// There is no header here, so the last book is at books.size() - 1: with 20 books,
			// coming to rest on position 19 requests page 2.
			loadingLayout.setVisibility(View.VISIBLE);
			page++;
			MarketRequest request = newRequest();
			// Later pages load without the progress dialog; the loading row signals the wait.
			request.setShowProgress(false);
			fetchData(request, loadCallback);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

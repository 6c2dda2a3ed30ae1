/*
 * Shows a paged list of discounted books and opens BookInfoActivity for the tapped row. The first
 * page request is built in initExtras and sent from onStart only while dataList is empty. Later
 * pages are requested from onScrollStateChanged when the list comes to rest on its last row. All
 * requests go through discountCallback; this class only ever sets the loading flag to true.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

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

public class FiveDiacountActivity extends MyBaseActivity implements
		OnScrollListener, OnItemClickListener {

	private int lastVisibleIndex;// 最后可见条目的索引
	private Button backButton;
	/**
	 * Page counter that starts at 1; pageSize 6 and discountType 5 go into every request
	 * unchanged.
	 */
	private int pageNo = 1;
	private int pageSize = 6;
	int discountType = 5;
	private MarketRequest discountTask;
	private ResultCallback discountCallback;

	List dataList = new ArrayList<>();
	private int itemCount;
	boolean loading;
	private FrameLayout retryButton;

	Handler handler = new FiveDiacountHandler(this);
	ListView bookList;
	BookAdapter bookAdapter;
	LinearLayout loadingLayout;
	RelativeLayout netFailLayout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reback_mess:
			finish();
			break;
		// Retry resends the current pageNo rather than page 1, with the progress indicator shown.
		case R.id.bt_retry:
			discountTask = new MarketRequest(this.getApplicationContext(),
					ParamsMapUtil.getDiscountListMoreParams(pageNo, pageSize, discountType, ""),
					new DiscountBookListParser());
			discountTask.setShowProgress(true);
			fetchData(discountTask, discountCallback);
			break;
		default:
			break;
		}
		// super.onClick runs after the switch, so the base class also sees both clicks.
		super.onClick(v);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_five_discount);
	}

	@Override
	protected void initListeners() {
		bookList.setOnItemClickListener(this);
		bookList.setOnScrollListener(this);
		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		backButton = (Button) findViewById(R.id.btn_reback_mess);
		bookList = (ListView) findViewById(R.id.lv_books_info);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		netFailLayout = (RelativeLayout) findViewById(R.id.rl_netFail);
		retryButton = (FrameLayout) findViewById(R.id.bt_retry);
	}

	@Override
	protected void onStart() {
		// An empty dataList means nothing has loaded yet, so coming back to the activity after a
		// page has arrived does not fetch again.
		if (dataList.isEmpty()) fetchData(discountTask, discountCallback);
		super.onStart();
	}

	@Override
	protected void initData() {
		discountCallback = new FiveDiacountDataCallback(this);
	}

	@Override
	protected void initExtras() {
		discountTask = new MarketRequest(this.getApplicationContext(),
				ParamsMapUtil.getDiscountListMoreParams(pageNo, pageSize, discountType, ""),
				new DiscountBookListParser());
		discountTask.setShowProgress(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			lastVisibleIndex = bookList.getLastVisiblePosition();
			itemCount = dataList.size();
			// Not while a page is on its way, nor after an empty one (loading).
			if (lastVisibleIndex == itemCount - 1 && !loading) {
				loading = true;
				loadingLayout.setVisibility(View.VISIBLE);
				pageNo++;
				discountTask = new MarketRequest(
						this.getApplicationContext(), ParamsMapUtil.getDiscountListMoreParams(pageNo,
								pageSize, discountType, ""),
						new DiscountBookListParser());
				// Later pages show no progress dialog; the loadingLayout footer made visible above
				// is the only indicator.
				discountTask.setShowProgress(false);
				fetchData(discountTask, discountCallback);
			}
			break;
		default:
			break;
		}
	}

	BitmapUtils.DataListener scrollListener = new FiveDiacountImageCallback(this);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// dataList holds raw objects, so each row is cast to Book, and its id is narrowed to an
		// int for the extra.
		ActivityUtils.startWithIntExtra(this, BookInfoActivity.class,
				((Book) dataList.get(position)).getId().intValue());
	}

}

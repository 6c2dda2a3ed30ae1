/*
 * Discount landing screen: initViews sends one cached request, built from getDiscountListParams,
 * parsed by SaleBookListParser and handed to callback, and taps open either a book or one of three
 * fuller lists. The book lists and adapters are package-visible fields, so code outside this class
 * can fill them. A header view holds the day-free list with its two "more" links, and a footer
 * view holds the special-price list with its own link.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.BitmapUtils;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.android.view.InnerListView;
import com.caldelor.read.market.adapter.BookAdapter;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.SaleBookListParser;

import java.util.ArrayList;
import java.util.List;

public class DiscountActivity extends MyBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	List dayFreeBooks = new ArrayList();
	List specialBooks = new ArrayList();
	List fiveBooks = new ArrayList();
	private MarketRequest requestTask;
	private MyBaseActivity.ResultCallback callback;
	ListView mainList;
	BookAdapter dayFreeAdapter;
	View headView;
	View footView;
	InnerListView dayFreeList;
	BookAdapter fiveAdapter;
	BookAdapter specialAdapter;
	InnerListView specialList;
	private TextView dayFreeMoreView;
	private TextView fiveMoreView;
	private TextView specialMoreView;
	BitmapUtils.DataListener listener = new DiscountDataListener(this);
	private Button backButton;

	protected void initLayout() {
		setContentView(R.layout.layout_discount);
	}

	/**
	 * Each "more" link opens its full-list screen, FiveDiacountActivity, DayLimitFreeActivity or
	 * SpecialPriceActivity; the base class sees every click afterwards.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more_five:
			ActivityUtils.start(this, FiveDiacountActivity.class);
			break;
		case R.id.tv_day_free_more:
			ActivityUtils.start(this, DayLimitFreeActivity.class);
			break;
		case R.id.tv_more_special:
			ActivityUtils.start(this, SpecialPriceActivity.class);
			break;
		case R.id.btn_reback_mess:
			finish();
			break ;
		}
		super.onClick(v);
	}

	protected void initListeners() {
		// These three links exist only inside headView and footView, so they are usable only after
		// initViews has inflated those views.
		dayFreeMoreView.setOnClickListener(this);
		fiveMoreView.setOnClickListener(this);
		specialMoreView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		mainList.setOnItemClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void initViews() {
		backButton = ((Button) findViewById(R.id.btn_reback_mess));
		// The main list and both inner lists share the id inner_list, so each lookup below must be
		// made on its own view: the activity, headView or footView.
		mainList = (ListView) findViewById(R.id.inner_list);
		headView = getLayoutInflater()
				.inflate(R.layout.item_head_day_free, null);
		footView = this.getLayoutInflater().inflate(R.layout.item_foot_special,
				null);
		dayFreeMoreView = ((TextView) headView
				.findViewById(R.id.tv_day_free_more));
		fiveMoreView = ((TextView) headView.findViewById(R.id.btn_more_five));
		dayFreeList = ((InnerListView) headView.findViewById(R.id.inner_list));
		specialMoreView = ((TextView) footView
				.findViewById(R.id.tv_more_special));
		specialList = ((InnerListView) footView.findViewById(R.id.inner_list));
		// Precondition: requestTask and callback are already set by initExtras and initData.
		fetchData(requestTask, callback);
	}

	protected void initData() {
		callback = new DiscountListCallback(this);
	}

	protected void initExtras() {
		requestTask = new MarketRequest(getApplicationContext(),
				ParamsMapUtil.getDiscountListParams(), new SaleBookListParser());
		// Caching is on and the request shows its own progress, unlike the next-page loads in
		// DayLimitFreeActivity.
		requestTask.cacheEnabled = true;
		requestTask.setShowProgress(true);
	}

	/**
	 * Example: a tap at position 3 opens the book at fiveBooks index 2, since the header takes
	 * position 0.
	 */
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		// position 0 is the list header
		ActivityUtils.startWithIntExtra(this, BookInfoActivity.class,
				((Book) fiveBooks.get(position - 1)).getId());
	}
}

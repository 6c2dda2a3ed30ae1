/*
 * Shows one category's book list, loaded page by page from the market service. initLayout takes
 * the category name, id and size from the launching Intent. initData creates the result callback,
 * initExtras builds the first request for page pageNumber with pageSize 20, and initViews sends
 * it. The retry control rebuilds the same request and sends it again. Scrolling, results and
 * messages go to CategoryScrollListener, CategoryLoadCallback and CategoryShowHandler, each of
 * which is given this activity.
 */
package com.caldelor.read.market.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.adapter.TopBookAdapter;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.BookListParser;

import java.util.ArrayList;
import java.util.List;

public class CategoryShowActivity extends MyBaseActivity {

	private String categoryName;
	private Button backButton;
	private FrameLayout retryButton;
	private TextView titleText;
	private TextView subtitleText;
	RelativeLayout retryLayout;
	private View retryView;
	LinearLayout loadingLayout;
	int pageCount;
	ListView listView;
	MarketRequest loader;
	int pageNumber;
	ResultCallback loadCallback;
	int pageSize;
	int categoryId;
	private int categorySize;
	TopBookAdapter categoryAdapter;
	List items;
	Handler handler;
	
	/**
	 * Starts at page 1 with 20 items per page and an empty item list. The handler is created here,
	 * so it exists before any load is started.
	 */
	public CategoryShowActivity() {
		this.pageSize = 20;
		this.items = new ArrayList();
		this.pageNumber = 1;
		this.handler = new CategoryShowHandler(this);
		
		
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_tj_back:
			finish();
			break;
		case R.id.bt_retry:
			// Builds a fresh MarketRequest instead of reusing loader, using the current
			// pageNumber, pageSize and categoryId.
			this.loader = new MarketRequest(this, ParamsMapUtil.getBookCategoryParams(this.pageNumber, this.pageSize, this.categoryId, ""), new BookListParser());
			this.loader.setShowProgress(true);
			fetchData(this.loader, this.loadCallback);
			break;
		}
	}



	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_categoryshow);
		Intent intent = getIntent();
		this.categoryName = intent.getStringExtra("categoryName");
		// The default passed in is the field's current value, which is still 0 at this point, so a
		// missing categoryId or categorySize extra gives 0.
		this.categoryId = intent.getIntExtra("categoryId", categoryId);
		this.categorySize = intent.getIntExtra("categorySize", categorySize);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		listView.setOnScrollListener(new CategoryScrollListener(this));
	}

	@Override
	protected void initViews() {
		backButton = (Button)findViewById(R.id.btn_tj_back);
		listView = (ListView)findViewById(R.id.lv_categoryshow);
		titleText = (TextView) findViewById(R.id.tv_categoryshowname);
		this.subtitleText = (TextView)findViewById(R.id.tv_categoryshowname2);
		this.retryLayout = (RelativeLayout)findViewById(R.id.rl_retry);
		this.retryView = findViewById(R.id.retry);
		this.retryButton = (FrameLayout)this.retryView.findViewById(R.id.bt_retry);
		this.titleText.setText(this.categoryName);
		this.subtitleText.setText(this.categoryName);
		this.loadingLayout = (LinearLayout)findViewById(R.id.ll_loading);
		// Relies on initExtras and initData having already set loader and loadCallback; otherwise
		// null is passed here.
		fetchData(loader, loadCallback);
	}

	@Override
	protected void initData() {
		loadCallback = new CategoryLoadCallback(this);
	}

	@Override
	protected void initExtras() {
		loader = new MarketRequest(this, ParamsMapUtil.getBookCategoryParams(this.pageNumber, this.pageSize, this.categoryId, ""), new BookListParser());
		this.loader.setShowProgress(true);
	}

}

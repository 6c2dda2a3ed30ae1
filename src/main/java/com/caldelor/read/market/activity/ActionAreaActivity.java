/*
 * Loads the promotion page by page through MarketRequest and PromotionParser, with this activity
 * as the result callback. onResult fills the header from the first page and appends each page's
 * books. onScrollStateChanged raises page and requests more when the list comes to rest on its
 * last book row. Covers arrive asynchronously: onLoaded caches each one and refreshes both
 * adapters, while AdImageCallback sets only the header image. newRequest reads page, so page must
 * be raised before the request is built.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.utils.BitmapUtils;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.adapter.BookAdapter;
import com.caldelor.read.market.adapter.HorizontalBookAdapter;
import com.caldelor.read.market.model.Advert;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.PromotionParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The promotion page: a header with the promotion's image, text and pushed books, then the paged
 * list of the promotion's books.
 */
public class ActionAreaActivity extends MyBaseActivity implements AbsListView.OnScrollListener,
		MyBaseActivity.ResultCallback, BitmapUtils.DataListener {

	// No extra carries an event id (the banner_1 callers pass none), so the page shows event 1.
	private static final int EVENT_ID = 1;

	RelativeLayout netFailLayout;
	LinearLayout loadingLayout;
	/**
	 * Backing list of adapter; rows are only ever appended, never removed.
	 */
	List recommendBooks = new ArrayList();
	private List pushBooks = new ArrayList();
	private ListView listView;
	private ImageView adImage;
	private TextView adName, adInfo;
	private Gallery pushGallery;
	private BookAdapter adapter;
	private HorizontalBookAdapter pushAdapter;
	/**
	 * Receives each answer's code, which onResult posts with a one-second delay.
	 */
	private Handler handler = new ActionAreaHandler(this);
	/**
	 * 1-based number of the page to request; it starts at 1 and only grows.
	 */
	private int page = 1;
	private int pageSize = 20;

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_action_view);
	}

	@Override
	protected void initExtras() {
	}

	@Override
	protected void initData() {
		adapter = new BookAdapter(this, recommendBooks, this);
		pushAdapter = new HorizontalBookAdapter(this, pushBooks, this);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.lv_books_info);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		netFailLayout = (RelativeLayout) findViewById(R.id.rl_netFail);
		View header = View.inflate(this, R.layout.list_item_action_head, null);
		adImage = (ImageView) header.findViewById(R.id.iv_ad);
		adName = (TextView) header.findViewById(R.id.tv_name);
		adInfo = (TextView) header.findViewById(R.id.tv_info);
		pushGallery = (Gallery) header.findViewById(R.id.book_gallery);
		pushGallery.setAdapter(pushAdapter);
		// The header is added as non-selectable before setAdapter, so list position 0 is the
		// header and every book position is shifted by one.
		listView.addHeaderView(header, null, false);
		listView.setAdapter(adapter);
		// The first page is requested as soon as the views exist.
		fetchData(newRequest(), this);
	}

	private MarketRequest newRequest() {
		return new MarketRequest(this, ParamsMapUtil.getEventsListParams(page, pageSize, EVENT_ID, ""), new PromotionParser());
	}

	@Override
	protected void initListeners() {
		findViewById(R.id.btn_reback_mess).setOnClickListener(this);
		findViewById(R.id.bt_retry).setOnClickListener(this);
		listView.setOnItemClickListener(new ActionAreaItemClickListener(this));
		listView.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_retry) {
			fetchData(newRequest(), this);
		} else {
			finish();
		}
	}

	@Override
	public void onResult(Object result) {
		Map response = (Map) result;
		// A null result means the request failed: the loading row is hidden and the retry panel is
		// shown.
		if (response == null) {
			loadingLayout.setVisibility(View.GONE);
			netFailLayout.setVisibility(View.VISIBLE);
			return;
		}
		Message msg = handler.obtainMessage();
		msg.obj = response.get("code");
		// The code is posted for every non-null answer, whether it succeeded or not, before the
		// success check below.
		handler.sendMessageDelayed(msg, 1000);
		if (!"0".equals(response.get("code"))) {
			return;
		}
		netFailLayout.setVisibility(View.GONE);
		// Every page repeats the promotion and its pushed books; they are shown from the first.
		if (page == 1) {
			Advert ad = (Advert) response.get("ad");
			adName.setText(ad.getName());
			// An advert's url is its info text.
			adInfo.setText(ad.getUrl());
			// A non-null return is shown at once; otherwise the header image is set only when
			// AdImageCallback.onLoaded runs.
			Bitmap bitmap = BitmapUtils.loadBitmap(getCacheDir(), ad.getThumb(), new AdImageCallback());
			if (bitmap != null) {
				adImage.setImageBitmap(bitmap);
			}
			// The pushed books are taken only from page 1, so later pages, which repeat them, do
			// not duplicate them in the gallery.
			pushBooks.addAll((List) response.get("pushBook"));
			pushAdapter.notifyDataSetChanged();
		}
		// Each page's books are appended: after the first answer of 20 books the list holds the
		// header plus 20 rows.
		recommendBooks.addAll((List) response.get("data"));
		adapter.notifyDataSetChanged();
	}

	/** A cover has been loaded: keep it and bind the rows again. */
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		adapter.notifyDataSetChanged();
		pushAdapter.notifyDataSetChanged();
	}

	/**
	 * Only sets the header image; unlike onLoaded, it neither caches the bitmap nor refreshes the
	 * lists.
	 */
	class AdImageCallback implements BitmapUtils.DataListener {
		@Override
		public void onLoaded(Bitmap bitmap, String url) {
			adImage.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Row 0 is the header, so the last book row's position equals the number of books.
		if (scrollState == SCROLL_STATE_IDLE && recommendBooks.size() > 0
				&& listView.getLastVisiblePosition() == recommendBooks.size()) {
			// With 20 books loaded, the last book sits at position 20; coming to rest there shows
			// the loading row and requests page 2.
			loadingLayout.setVisibility(View.VISIBLE);
			page++;
			MarketRequest request = newRequest();
			// Later pages skip the progress dialog; the loading row shown above signals the wait
			// instead.
			request.setShowProgress(false);
			fetchData(request, this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

/*
 * Runs a book-market screen with four swipeable pages in one PagerView: a recommend page, a
 * category list, a rank list and a keyword search page, selected by four tab frames. initExtras
 * builds one MarketRequest per page, each pairing request parameters with a parser, and initData
 * builds one callback per page; fetchData from the base activity joins a loader to its callback.
 * The callbacks, handlers and listeners are separate classes handed this activity, and they fill
 * shared list fields such as recommendBooks, bannerList and the three rank lists, which the inner
 * adapters and the single onClick switch read by fixed index. initViews ends by fetching the
 * recommend data, so recommendLoader and recommendCallback must already be set by then. Most
 * clicks copy values out of the loaded lists into a Bundle and start a detail, category, rank,
 * search or banner-target activity.
 */
package com.caldelor.read.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.ItemInfo;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.BitmapUtils;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.android.view.InnerGallery;
import com.caldelor.read.market.model.Book;
import com.caldelor.read.market.model.Category;
import com.caldelor.read.market.model.Detail;
import com.caldelor.read.market.model.Info;
import com.caldelor.read.market.model.Top;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.CategoryListParser;
import com.caldelor.read.market.parser.HomePageParser;
import com.caldelor.read.market.parser.TagListParser;
import com.caldelor.read.market.parser.TopListParser;
import com.caldelor.read.market.parser.UserInfoParser;
import com.caldelor.read.market.view.KeywordsFlow;
import com.caldelor.read.market.view.PagerView;
import com.caldelor.read.market.params.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

/**
 * The activity is the click listener for nearly every view; onClick tells them apart by view id,
 * and the ListView, gallery, grid and keyword views get their own listener objects instead.
 */
public class MarketScrollActivity extends MyBaseActivity {

	/**
	 * Created in the constructor and given this activity, so it exists before any lifecycle hook
	 * runs.
	 */
	Handler dataHandler;

	Handler imageHandler;

	/**
	 * Both are built in initExtras and replaced by a fresh request when the retry button is
	 * pressed on their tab.
	 */
	MarketRequest rankLoader, categoryLoader;

	/**
	 * Built in initExtras and replaced on retry while currentTab is 1; initViews and the recommend
	 * tab click pass it to fetchData.
	 */
	private MarketRequest recommendLoader;

	MarketRequest searchLoader;

// Navigation views

	private FrameLayout tabCategory, tabSearch, tabRecommend;

	private FrameLayout tabRank;

	/**
	 * Found inside retryView; its click reloads whichever page currentTab points at.
	 */
	FrameLayout retryButton;

	private Button backButton, personalButton;

// Content views

	private LinearLayout scrollContainer, loadingLayout;

	/**
	 * Made visible by ListItemClickListener when the network is unavailable at the time of a list
	 * click.
	 */
	RelativeLayout noNetworkLayout; // View for no network connection

	private LayoutInflater inflater;

	// scroll items

	private View recommendView, retryView;

	/**
	 * Holds the pages in the order they are added in initViews, so page 0 is recommend, 1
	 * category, 2 rank and 3 search; setCurrentPage in onClick relies on that order.
	 */
	private PagerView pagerView;

	// recommend page

	InnerGallery bannerGallery;

	/**
	 * Clicking either one opens a category taken from entry 4 or 5 of recommendBooks.
	 */
	TextView recommendCategoryOne, recommendCategoryTwo;

	/**
	 * Clicking either one opens the book with the id of entry 4 or 5 of recommendBooks.
	 */
	TextView jpCategoryOne, jpCategoryTwo;

	/**
	 * The category views read entries 4 and 5 of xsRecommendBooks as categories, and the book
	 * views read the same entries as book ids.
	 */
	TextView xsCategoryOne, xsCategoryTwo, xsBookOne, xsBookTwo;

	ViewGroup dotGroup;

	/**
	 * Allocated with three empty slots in initRecommendViews; nothing in this class fills them.
	 */
	ImageView[] dots;

	private LinearLayout jpMoreLayout, xsMoreLayout;

	private FrameLayout lookMoreLayout;

	int selectedIndex = 0;

	int previousIndex = 0;

	boolean firstLoad = true;

	/**
	 * Cleared in onDestroy together with pagerView.
	 */
	boolean autoScroll = true;

	int lastTop, lastPage;

	// category page

	ListView categoryListView;

	// rank page

	private TextView rankPopularTab, rankSalesTab, rankWeekTab;

	ListView topListView;

	// search page
	static int baseIndex = 1;

	FrameLayout changeWordLayout;

	private ImageView searchIcon;

	private EditText searchInput;

	KeywordsFlow keywordsFlow;

	// data containers

	List<ItemInfo> bannerList;

	/**
	 * Both start empty in initViews. The grids show their first three entries, and the recommend
	 * clicks read entries 3 to 5 only when a list holds exactly six.
	 */
	List<Detail> recommendBooks,xsRecommendBooks;

	/**
	 * categoryList and rankList start empty in initViews, and a size of zero makes the matching
	 * tab click fetch data again.
	 */
	List categoryList, rankList, galleryBannerList;

	/**
	 * Replaced by an empty list in initViews; a tab visit fetches tags only while it is still
	 * empty.
	 */
	List searchKeywords = null;

	/**
	 * Stay null until loaded, and each rank tab click is ignored while its list is null. The top
	 * name and top book views read indexes 0 to 2 of the list chosen by currentRankType, so that
	 * list needs at least three entries.
	 */
	List hotRankList, salesRankList, weekRankList;

	// data adapters

	BannerGalleryAdapter bannerAdapter;

	/**
	 * Each BookGridAdapter reads recommendBooks when itemType is 1 and xsRecommendBooks when it is
	 * 2.
	 */
	BookGridAdapter jpAdapter;

	BookGridAdapter xsAdapter;

	/**
	 * Each CategoryListAdapter reads categoryList when itemType is 1 and rankList when it is 2.
	 */
	CategoryListAdapter categoryAdapter;

	CategoryListAdapter rankAdapter;

	// category book

	private String categoryName;
	
	/**
	 * The name views open a category and the book views open a book; both use the rank entry with
	 * the same index in the list selected by currentRankType.
	 */
	private TextView topNameOne,topNameTwo,topNameThree,topBookOne,topBookTwo,topBookThree;
	

	/**
	 * Set to 1 by the jp more click and 2 by the xs more click, then passed as the "advise" extra.
	 */
	private int adviseType = 1;

	// top book (rank)

	private int currentRankType = 2; // 2:hot, 1:sales, 3:week

	/**
	 * Filled just before starting TopShowActivity, from a rank row or from currentRankType.
	 */
	private int topId, topSize;

	private String topName;

	// Data callbacks

	ResultCallback categoryCallback;

	ResultCallback rankCallback;

	private MyBaseActivity.ResultCallback recommendCallback;

	ResultCallback searchCallback;

	// Other fields

	int currentTab = 1;

	/**
	 * Holds the summary text of the clicked banner, which openBanner compares case-insensitively.
	 */
	private String bannerType;

	private String adverUrl; // url for banner type-2

	/**
	 * Overwritten by each click just before its activity starts, so they only carry values into
	 * the next Bundle or extra.
	 */
	private int bookId, categoryId, categorySize;

	/**
	 * "key" for a typed search and "tag" for a clicked keyword; sent to SearchResultActivity as
	 * the "from" extra.
	 */
	private String fromSource;// for search request

	/**
	 * Supplies login state and the stored user for the personal button and the banner_6 and
	 * banner_7 banners.
	 */
	private BookDao userManager;

	private MarketRequest personalLoader;

	private ResultCallback personalCallback;

	private String searchKey; // search key

	protected boolean backEnabled = true, reloadEnabled;

	/**
	 * Set in initViews and passed to every BitmapUtils.loadBitmap call made by the adapters.
	 */
	private File cacheDir;

	/**
	 * Builds both handlers at construction, each holding this activity.
	 */
	public MarketScrollActivity() {

		dataHandler = new MarketScrollHandler(this);

		imageHandler = new MarketScrollGalleryHandler(this);

	}

	@Override
	protected void initLayout() {

		this.setContentView(R.layout.layout_market);

	}

	/**
	 * Inflates the category, rank and search layouts, adds the four pages to the pager, creates
	 * the empty lists, and starts the first recommend fetch.
	 */
	@Override
	protected void initViews() {

		userManager = new BookDao(this);

		exitEnabled = false;

		tabRecommend = (FrameLayout) this.findViewById(R.id.fl_tj);

		tabCategory = (FrameLayout) this.findViewById(R.id.fl_fl);

		tabRank = (FrameLayout) this.findViewById(R.id.fl_ph);

		personalButton = (Button) this.findViewById(R.id.btn_personal);// 个人中心点击事件

		tabSearch = (FrameLayout) this.findViewById(R.id.fl_ss);

		backButton = (Button) this.findViewById(R.id.btn_tj_back);

		scrollContainer = (LinearLayout) this.findViewById(R.id.ll_scroll);

		noNetworkLayout = (RelativeLayout) this.findViewById(R.id.rl_retry);

		retryView = this.findViewById(R.id.retry);

		retryButton = (FrameLayout) retryView.findViewById(R.id.bt_retry);

		// The pager is created before initRecommendViews because bannerGallery.setPagerView
		// receives it there.
		pagerView = new PagerView(this);

		inflater = this.getLayoutInflater();

		initRecommendViews();

		// Layout and Views for category page

		View categoryView = inflater.inflate(R.layout.layout_category, null);

		categoryListView = (ListView) categoryView

		.findViewById(R.id.lv_category);

		// Layout and views for top page

		View rankView = inflater.inflate(R.layout.layout_top, null);

		topListView = (ListView) rankView.findViewById(R.id.lv_top);

		// Layout and views for search page

		View searchView = inflater.inflate(R.layout.layout_search, null);

		searchIcon = (ImageView) searchView.findViewById(R.id.iv_search_one);

		changeWordLayout = (FrameLayout) searchView

		.findViewById(R.id.fl_change_word);

		searchInput = (EditText) searchView.findViewById(R.id.at_search);

		keywordsFlow = (KeywordsFlow) searchView

		.findViewById(R.id.frameLayout);

		keywordsFlow.setDelay(800L);

		// The order of these four addView calls fixes the page indexes 0 to 3.
		pagerView.addView(recommendView);

		pagerView.addView(categoryView);

		pagerView.addView(rankView);

		pagerView.addView(searchView);

		scrollContainer.addView(pagerView);

		// Containers for data list

		recommendBooks = new ArrayList();
		
		xsRecommendBooks= new ArrayList();
		
		// The lists are created before the fetch so the size checks in onClick and the adapters do
		// not meet null.
		categoryList = new ArrayList();

		rankList = new ArrayList();

		searchKeywords = new ArrayList();

		cacheDir = this.getCacheDir();

		// Needs recommendLoader and recommendCallback, which initExtras and initData create.
		fetchData(recommendLoader, recommendCallback);

	}

	/**
	 * Inflates the recommend page and looks up its views; it must run after pagerView is created,
	 * since the gallery is linked to it.
	 */
	private void initRecommendViews() {

		recommendView = inflater.inflate(R.layout.layout_recommend, null);
		
		recommendBgWhite = (ImageView) recommendView.findViewById(R.id.iv_bg_bai);
		
		loadingLayout = (LinearLayout) recommendView.findViewById(R.id.ll_loading);
		
		bannerGallery = (InnerGallery) recommendView.findViewById(R.id.gy_gg);

		bannerGallery.setPagerView(pagerView);

		bannerGallery.setSpacing(3);
		
		topNameOne = (TextView) recommendView.findViewById(R.id.tv_topname_one);
		
		topNameTwo = (TextView) recommendView.findViewById(R.id.tv_topname_two);
		
		topNameThree = (TextView) recommendView.findViewById(R.id.tv_topname_three);
		
		topBookOne = (TextView) recommendView.findViewById(R.id.tv_topbookname_one);
		
		topBookTwo = (TextView) recommendView.findViewById(R.id.tv_topbookname_two);
		
		topBookThree = (TextView) recommendView.findViewById(R.id.tv_topbookname_three);
		
		recommendCategoryOne = (TextView) recommendView.findViewById(R.id.tv_category);
		
		recommendCategoryTwo = (TextView) recommendView.findViewById(R.id.tv_category_two);
		
		jpCategoryOne = (TextView) recommendView
				.findViewById(R.id.tv_jpcategory_name);

		jpCategoryTwo = (TextView) recommendView
				.findViewById(R.id.tv_jpcategory_name_two);
		
		xsCategoryOne = (TextView) recommendView.findViewById(R.id.tv_category_xs);
		
		xsCategoryTwo = (TextView) recommendView.findViewById(R.id.tv_category_two_xs);
		
		xsBookOne = (TextView) recommendView.findViewById(R.id.tv_xscategory_bookname);
		
		xsBookTwo = (TextView) recommendView.findViewById(R.id.tv_xscategory_bookname_two);

		jpBookTitle = (TextView) recommendView.findViewById(R.id.tv_jp_bookname);

		jpBookIntro = (TextView) recommendView.findViewById(R.id.tv_jp_intro);
		
		xsBookTitle = (TextView) recommendView.findViewById(R.id.tv_xs_bookname);

		xsBookIntro = (TextView) recommendView.findViewById(R.id.tv_xs_intro);
		
		adImageTwo = (ImageView) recommendView.findViewById(R.id.iv_gg_two);
		
		adImageThree = (ImageView) recommendView.findViewById(R.id.iv_gg_three);
		
		adImageFour = (ImageView) recommendView.findViewById(R.id.iv_gg_fore);
		
		adImageFive = (ImageView) recommendView.findViewById(R.id.iv_gg_five);

		jpBookCover = (ImageView) recommendView.findViewById(R.id.iv_jp_book);
		xsBookCover = (ImageView) recommendView.findViewById(R.id.iv_xs_book);
		
		jpGrid = (GridView) recommendView.findViewById(R.id.gv_jp_id);
		xsGrid = (GridView) recommendView.findViewById(R.id.gv_xs_id);

		rankPopularTab = (TextView) recommendView.findViewById(R.id.tv_top_rq);

		rankSalesTab = (TextView) recommendView.findViewById(R.id.tv_top_cx);

		rankWeekTab = (TextView) recommendView.findViewById(R.id.tv_top_yz);
		
		tjIntroLayout = (RelativeLayout) recommendView.findViewById(R.id.rl_tj_intro);
		
		xsIntroLayout = (RelativeLayout) recommendView.findViewById(R.id.rl_xs_intro);

		jpMoreLayout = (LinearLayout) recommendView.findViewById(R.id.ll_tj_jp_more);
		
		xsMoreLayout = (LinearLayout) recommendView.findViewById(R.id.ll_tj_xs_more);
		
		lookMoreLayout = (FrameLayout) recommendView.findViewById(R.id.fl_look_more);// top more

		dots = new ImageView[3];

		dotGroup = (ViewGroup) recommendView.findViewById(R.id.viewGroup);

	}

	/**
	 * Creates the four page callbacks, each given this activity; the personal callback is made on
	 * demand in createPersonalCallback.
	 */
	@Override
	protected void initData() {

		// Create callback for each data source

		categoryCallback = new MarketCategoryDataCallback(this);

		rankCallback = new MarketRankDataCallback(this);

		recommendCallback = new MarketScrollDataCallback(this);

		searchCallback = new MarketKeywordDataCallback(this);

	}

	/**
	 * Each loader pairs its request parameters, built with an empty string argument, with the
	 * parser for its reply, and shows progress while it loads.
	 */
	@Override
	protected void initExtras() {
		
		recommendLoader = new MarketRequest(this,ParamsMapUtil.getBookshopParams(""), new HomePageParser());

		recommendLoader.setShowProgress(true);

		rankLoader = new MarketRequest(this,ParamsMapUtil.getRankingDefaultParams(""), new TopListParser());

		rankLoader.setShowProgress(true);

		categoryLoader = new MarketRequest(this,ParamsMapUtil.getBookListParams(""), new CategoryListParser());

		categoryLoader.setShowProgress(true);
		
		searchLoader = new MarketRequest(this,ParamsMapUtil.getTagListParams(""), new TagListParser());

		searchLoader.setShowProgress(true);

	}

	/**
	 * Wires every clickable view to onClick. The integer given to ListItemClickListener and
	 * ListScrollListener is 1 for the category list and 2 for the rank list.
	 */
	@Override
	protected void initListeners() {

		personalButton.setOnClickListener(this);

		backButton.setOnClickListener(this);

		tjIntroLayout.setOnClickListener(this);
		
		xsIntroLayout.setOnClickListener(this);

		tabCategory.setOnClickListener(this);

		tabRank.setOnClickListener(this);

		tabSearch.setOnClickListener(this);

		rankPopularTab.setOnClickListener(this);

		rankSalesTab.setOnClickListener(this);

		rankWeekTab.setOnClickListener(this);

		searchIcon.setOnClickListener(this);

		changeWordLayout.setOnClickListener(this);

		tabRecommend.setOnClickListener(this);

		recommendCategoryOne.setOnClickListener(this);
		
		recommendCategoryTwo.setOnClickListener(this);

		jpCategoryOne.setOnClickListener(this);
		
		jpCategoryTwo.setOnClickListener(this);
		
		xsCategoryOne.setOnClickListener(this);
		
		xsCategoryTwo.setOnClickListener(this);
		
		xsBookOne.setOnClickListener(this);
		
		xsBookTwo.setOnClickListener(this);

		jpMoreLayout.setOnClickListener(this);

		xsMoreLayout.setOnClickListener(this);
		
		lookMoreLayout.setOnClickListener(this);

		topNameOne.setOnClickListener(this);
		
		topNameTwo.setOnClickListener(this);
		
		topNameThree.setOnClickListener(this);
		
		topBookOne.setOnClickListener(this);
		
		topBookTwo.setOnClickListener(this);
		
		topBookThree.setOnClickListener(this);
		
		adImageTwo.setOnClickListener(this);
		
		adImageThree.setOnClickListener(this);
		
		adImageFour.setOnClickListener(this);
		
		adImageFive.setOnClickListener(this);

		retryButton.setOnClickListener(this);

		categoryListView.setOnItemClickListener(new ListItemClickListener(1));

		categoryListView.setOnScrollListener(new ListScrollListener(1));

		topListView.setOnItemClickListener(new ListItemClickListener(2));

		topListView.setOnScrollListener(new ListScrollListener(2));
		
		bannerGallery.setOnItemClickListener(new MarketScrollBannerClickListener(this));
		

		bannerGallery.setOnItemSelectedListener(new MarketScrollBannerSelectedListener(this));

		jpGrid.setOnItemClickListener(new MarketScrollJpBookClickListener(this));

		xsGrid.setOnItemClickListener(new MarketScrollXsBookClickListener(this));

		// Open search results for a clicked keyword

		KeywordClickListener listener = new KeywordClickListener();

		keywordsFlow.setOnKeywordClickListener(listener);

		searchInput.setSelection(0);

		pagerView.setOnPageChangeListener(new MarketScrollTabListener(this));

		// progressDialog comes from the base activity; its cancel listener is given this activity.
		progressDialog
				.setOnCancelListener(new MarketScrollCancelListener(this));

	}

	/**
	 * Dispatches every click routed to the activity by view id; each case either switches page,
	 * reloads data, or builds extras and starts another activity.
	 */
	@Override
	public void onClick(View pageView) {

		switch (pageView.getId()) {

		case R.id.btn_tj_back:

			this.finish();

			break;

		case R.id.bt_retry:

			// currentTab uses 1 for recommend, 2 for category, 3 for rank and anything else for
			// search, while switchTab and the pager count from 0. Each branch builds a new request
			// and stores it in the field, so later tab clicks use the new one too.
			if (currentTab == 1) {

				recommendLoader = new MarketRequest(this,ParamsMapUtil.getBookshopParams(""),new HomePageParser());
				
				recommendLoader.setShowProgress(true);

				fetchData(recommendLoader, recommendCallback);

			} else if (currentTab == 2) {

				categoryLoader = new MarketRequest(this,ParamsMapUtil.getBookListParams(""), new CategoryListParser());
				
				categoryLoader.setShowProgress(true);

				fetchData(categoryLoader, categoryCallback);

			} else if (currentTab == 3) {

				rankLoader = new MarketRequest(this,ParamsMapUtil.getRankingDefaultParams(""), new TopListParser());

				rankLoader.setShowProgress(true);
				
				fetchData(rankLoader, rankCallback);

			} else {

				searchLoader = new MarketRequest(this,ParamsMapUtil.getTagListParams(""), new TagListParser());
				
				searchLoader.setShowProgress(true);
				
				fetchData(searchLoader, searchCallback);

			}

			break;

		// Without a network only the toast appears; otherwise a logged-in user's data is loaded
		// and anyone else is sent to the registration screen.
		case R.id.btn_personal:

			/**
			 * 检测网络连接
			 */

			if (NetworkUtils.isNetworkAvailable(this)) {

				boolean isLoggedIn = userManager.isLoggedIn();

				if (isLoggedIn) {// 判断是否登录

					Book user = userManager.getUser();

					// The stored user's title is passed as the user id for the request parameters.
					loadPersonalData(user.getTitle());

				} else {

					ActivityUtils.start(this, FastRegisActivity.class);

				}

			} else {

				this.showToast("无网络连接");

			}

			break;

		// Each tab click highlights its tab and shows its page, then fetches only when the page's
		// list is still empty, so data already loaded is not requested again.
		case R.id.fl_tj:

			switchTab(0);

			pagerView.setCurrentPage(0);

			if (recommendBooks.size() == 0) {

				// Load recommend data

				fetchData(recommendLoader, recommendCallback);

			}

			break;

		case R.id.fl_fl:

			switchTab(1);

			pagerView.setCurrentPage(1);

			if (categoryList.size() == 0) {

				// Load category data for category page

				fetchData(categoryLoader, categoryCallback);

			}

			break;

		case R.id.fl_ph:

			switchTab(2);

			pagerView.setCurrentPage(2);

			if (rankList.size() == 0) {

				// Load rank data for rank page

				fetchData(rankLoader, rankCallback);

			}

			break;

		// Keywords are filled right after the fetch is started, from whatever searchKeywords holds
		// at that moment; an empty list adds nothing.
		case R.id.fl_ss:

			switchTab(3);

			if (searchKeywords.size() == 0) {

				// Load data from server for search page

				fetchData(searchLoader, searchCallback);

			}

			// Fill keywords

			keywordsFlow.clear();

			fillKeywords(keywordsFlow, searchKeywords);

			keywordsFlow.setMode(1);

			pagerView.setCurrentPage(3);

			break;

		case R.id.ll_tj_jp_more:

			adviseType = 1;

			Bundle jpBundle = new Bundle();

			jpBundle.putInt("advise", adviseType);

			startActivity(new Intent(this, AdviseActivity.class)
					.putExtras(jpBundle));

			break;
			
		case R.id.rl_tj_intro:
			
			// Exactly six entries are required. Entry 3 is the intro book, and entries 4 and 5
			// back the category and name views.
			if (recommendBooks != null&&recommendBooks.size()==6) {

				bookId = recommendBooks.get(3).getId();

				ActivityUtils.startWithIntExtra(this,BookInfoActivity.class,bookId);
				
			}
			
			break;
			
		case R.id.tv_category:
			
			if (recommendBooks != null&&recommendBooks.size()==6) {

				// The category name comes from the Detail publisher field and the category id from
				// its pages field.
				categoryName = recommendBooks.get(4).getPublisher();
				
				categoryId = recommendBooks.get(4).getPages();

				Bundle catBundle = new Bundle();

				catBundle.putString("categoryName",categoryName);

				catBundle.putInt("categoryId", categoryId);

				startActivity(new Intent(this,CategoryShowActivity.class).putExtras(catBundle));
				
			}
			
			break;
			
		case R.id.tv_jpcategory_name:
			
			if (recommendBooks != null&&recommendBooks.size()==6) {

				bookId = recommendBooks.get(4).getId();

				ActivityUtils.startWithIntExtra(this,BookInfoActivity.class,bookId);
				
			}
			
			break;
			
		case R.id.tv_category_two:
			
			if (recommendBooks != null&&recommendBooks.size()==6) {

				categoryName = recommendBooks.get(5).getPublisher();
				
				categoryId = recommendBooks.get(5).getPages();

				Bundle catBundle = new Bundle();

				catBundle.putString("categoryName",categoryName);

				catBundle.putInt("categoryId", categoryId);

				startActivity(new Intent(this,CategoryShowActivity.class).putExtras(catBundle));
				
			}
			
			break;
			
		case R.id.tv_jpcategory_name_two:
			
			if (recommendBooks != null&&recommendBooks.size()==6) {

				bookId = recommendBooks.get(5).getId();

				ActivityUtils.startWithIntExtra(this,BookInfoActivity.class,bookId);
				
			}
			
			break;
			
		case R.id.iv_gg_two:
			
			// The four ad images need exactly seven banners; they open indexes 3 to 6, after the
			// three banners the gallery shows.
			if (bannerList != null && bannerList.size() == 7) {

				openBanner(bannerList, 3);

			}
			
			break;
			
		case R.id.iv_gg_three:
			
			if (bannerList != null && bannerList.size() == 7) {

				openBanner(bannerList, 4);

			}
			
			break;
			
		case R.id.ll_tj_xs_more:
			
			adviseType = 2;

			Bundle xsBundle = new Bundle();

			xsBundle.putInt("advise", adviseType);

			startActivity(new Intent(this, AdviseActivity.class)
					.putExtras(xsBundle));

			break;

		case R.id.rl_xs_intro:
			
			if (xsRecommendBooks != null&&xsRecommendBooks.size()==6) {

				bookId = xsRecommendBooks.get(3).getId();

				ActivityUtils.startWithIntExtra(this,BookInfoActivity.class,bookId);
				
			}
			
			break;
			
		case R.id.tv_category_xs:
			
			if (xsRecommendBooks != null&&xsRecommendBooks.size()==6) {

				categoryName = xsRecommendBooks.get(4).getPublisher();
				
				categoryId = xsRecommendBooks.get(4).getPages();

				Bundle catBundle = new Bundle();

				catBundle.putString("categoryName",categoryName);

				catBundle.putInt("categoryId", categoryId);

				startActivity(new Intent(this,CategoryShowActivity.class).putExtras(catBundle));
				
			}
			
			break;
			
		case R.id.tv_xscategory_bookname:
			
			if (xsRecommendBooks != null&&xsRecommendBooks.size()==6) {

				bookId = xsRecommendBooks.get(4).getId();

				ActivityUtils.startWithIntExtra(this,BookInfoActivity.class,bookId);
				
			}
			
			break;
			
		case R.id.tv_category_two_xs:
			
			if (xsRecommendBooks != null&&xsRecommendBooks.size()==6) {

				categoryName = xsRecommendBooks.get(5).getPublisher();
				
				categoryId = xsRecommendBooks.get(5).getPages();

				Bundle catBundle = new Bundle();

				catBundle.putString("categoryName",categoryName);

				catBundle.putInt("categoryId", categoryId);

				startActivity(new Intent(this,CategoryShowActivity.class).putExtras(catBundle));
				
			}
			
			break;
			
		case R.id.tv_xscategory_bookname_two:
			
			if (xsRecommendBooks != null&&xsRecommendBooks.size()==6) {

				bookId = xsRecommendBooks.get(5).getId();

				ActivityUtils.startWithIntExtra(this,BookInfoActivity.class,bookId);
				
			}
			
			break;

		case R.id.tv_top_cx:
			

			// The list is checked before anything changes, so a tab without data keeps the old
			// selection and highlight. Otherwise currentRankType is set to 1 for sales, 2 for
			// popular or 3 for week, the top three are rebound, and only the clicked tab gets the
			// click background.
			if (salesRankList != null) {

				currentRankType = 1;

				bindTopBooks(salesRankList);

				rankSalesTab.setBackgroundResource(R.drawable.iv_top_click);

				rankPopularTab.setBackgroundResource(R.drawable.iv_top_normal);

				rankWeekTab.setBackgroundResource(R.drawable.iv_top_normal);

			}
			
			break;

		case R.id.tv_top_rq:

			if (hotRankList != null) {

				currentRankType = 2;

				bindTopBooks(hotRankList);

				rankSalesTab.setBackgroundResource(R.drawable.iv_top_normal);

				rankPopularTab.setBackgroundResource(R.drawable.iv_top_click);

				rankWeekTab.setBackgroundResource(R.drawable.iv_top_normal);

			}
			
			break;

		case R.id.tv_top_yz:

			if (weekRankList != null) {

				currentRankType = 3;

				bindTopBooks(weekRankList);

				rankSalesTab.setBackgroundResource(R.drawable.iv_top_normal);

				rankPopularTab.setBackgroundResource(R.drawable.iv_top_normal);

				rankWeekTab.setBackgroundResource(R.drawable.iv_top_click);

			}
			
			break;
			
		// The entry's title becomes the category name and its id the category id; a
		// currentRankType other than 2 or 1 falls to the week list.
		case R.id.tv_topname_one:
			
			if(currentRankType==2){
				
				categoryName = ((Info) hotRankList.get(0)).getTitle();

				categoryId = ((Info) hotRankList.get(0)).getId();
				
			}else if (currentRankType==1) {
				
				categoryName = ((Info) salesRankList.get(0)).getTitle();

				categoryId = ((Info) salesRankList.get(0)).getId();
				
			}else {
				
				categoryName = ((Info) weekRankList.get(0)).getTitle();

				categoryId = ((Info) weekRankList.get(0)).getId();
			}

			Bundle topBundle = new Bundle();

			topBundle.putString("categoryName", categoryName);

			topBundle.putInt("categoryId", categoryId);

			startActivity(new Intent(this, CategoryShowActivity.class).putExtras(topBundle));
			
			break;
			
		case R.id.tv_topbookname_one:
			
			if(currentRankType==2){
				
				// The book id comes from the rank entry's size field.
				bookId = ((Info) hotRankList.get(0)).getSize();
				
			}else if (currentRankType==1) {
				
				bookId = ((Info) salesRankList.get(0)).getSize();
				
			}else {
				
				bookId = ((Info) weekRankList.get(0)).getSize();
			}

			ActivityUtils.startWithIntExtra(this, BookInfoActivity.class, bookId);// 当点开某一条热门排行榜推荐图书时的事件
			
			break;
			
		case R.id.tv_topname_two:
			
			if(currentRankType==2){
				
				categoryName = ((Info) hotRankList.get(1)).getTitle();

				categoryId = ((Info) hotRankList.get(1)).getId();
				
			}else if (currentRankType==1) {
				
				categoryName = ((Info) salesRankList.get(1)).getTitle();

				categoryId = ((Info) salesRankList.get(1)).getId();
				
			}else {
				
				categoryName = ((Info) weekRankList.get(1)).getTitle();

				categoryId = ((Info) weekRankList.get(1)).getId();
			}
			
			Bundle topBundle2 = new Bundle();

			topBundle2.putString("categoryName", categoryName);

			topBundle2.putInt("categoryId", categoryId);

			startActivity(new Intent(this, CategoryShowActivity.class).putExtras(topBundle2));
			
			break;
			
		case R.id.tv_topbookname_two:
			
			if(currentRankType==2){
				
				bookId = ((Info) hotRankList.get(1)).getSize();
				
			}else if (currentRankType==1) {
				
				bookId = ((Info) salesRankList.get(1)).getSize();
				
			}else {
				
				bookId = ((Info) weekRankList.get(1)).getSize();
			}

			ActivityUtils.startWithIntExtra(this, BookInfoActivity.class, bookId);
			
			break;
			
		case R.id.tv_topname_three:
			
			if(currentRankType==2){
				
				categoryName = ((Info) hotRankList.get(2)).getTitle();

				categoryId = ((Info) hotRankList.get(2)).getId();
				
			}else if (currentRankType==1) {
				
				categoryName = ((Info) salesRankList.get(2)).getTitle();

				categoryId = ((Info) salesRankList.get(2)).getId();
				
			}else {
				
				categoryName = ((Info) weekRankList.get(2)).getTitle();

				categoryId = ((Info) weekRankList.get(2)).getId();
			}
			
			Bundle topBundle3 = new Bundle();

			topBundle3.putString("categoryName", categoryName);

			topBundle3.putInt("categoryId", categoryId);

			startActivity(new Intent(this, CategoryShowActivity.class).putExtras(topBundle3));
			
			break;
			
		case R.id.tv_topbookname_three:
			
			if(currentRankType==2){
				
				bookId = ((Info) hotRankList.get(2)).getSize();
				
			}else if (currentRankType==1) {
				
				bookId = ((Info) salesRankList.get(2)).getSize();
				
			}else {
				
				bookId = ((Info) weekRankList.get(2)).getSize();
			}

			ActivityUtils.startWithIntExtra(this, BookInfoActivity.class, bookId);
			
			break;
			
		// topId is the current rank type itself, so popular sends 2, sales sends 1 and week sends
		// 3, each with its fixed list name.
		case R.id.fl_look_more:
			
			if(currentRankType==2){
				
				topName = "人气排行榜";

				topId = currentRankType;
				
			}else if (currentRankType==1) {
				
				topName = "畅销排行榜";

				topId = currentRankType;
				
			}else {
				
				topName = "周阅读总榜";

				topId = currentRankType;
			}

			Bundle topBundle4 = new Bundle();

			topBundle4.putString("topName", topName);

			topBundle4.putInt("topId", topId);

			startActivity(new Intent(this, TopShowActivity.class).putExtras(topBundle4));
			
			break;
			
		case R.id.iv_gg_fore:
			
			if (bannerList != null && bannerList.size() == 7) {

				openBanner(bannerList, 5);

			}
			
			break;
			
		case R.id.iv_gg_five:
			
			if (bannerList != null && bannerList.size() == 7) {

				openBanner(bannerList, 6);

			}
			
			break;
			
		case R.id.iv_search_one:
			
			// Input that is only spaces is treated as empty and shows the hint instead.
			searchKey = searchInput.getText().toString();

			// Input that is empty or only whitespace shows the hint toast instead of searching.
			if ("".equalsIgnoreCase(searchKey.trim())) {

				Toast.makeText(this, R.string.search_hint, Toast.LENGTH_SHORT).show();

			} else {

				// The input is cleared and its cursor hidden only after its text has been copied
				// into searchKey.
				searchInput.setCursorVisible(false);
				
				searchInput.setText("");
				
				searchInput.setHint(R.string.search_hint);

				Bundle extras = new Bundle();

				fromSource = "key";

				extras.putString("key", searchKey);

				extras.putString("from", fromSource);

				startActivity(new Intent(this, SearchResultActivity.class)
						.putExtras(extras));

			}
			
			break;
			
		case R.id.fl_change_word:

			// Display another batch of keywords for search

			keywordsFlow.clear();

			// Each click clears the flow and draws a new set from the same loaded list; mode 2 is
			// used here and mode 1 on the tab click.
			fillKeywords(keywordsFlow, searchKeywords);

			keywordsFlow.setMode(2);

			break;

		}

	}

	/**
	 * Resets all four tabs to the normal background and then highlights one: 0 recommend, 1
	 * category, 2 rank, 3 search. Any other value leaves all four normal.
	 */
	void switchTab(int newTab) {

		tabCategory

		.setBackgroundResource(R.drawable.iv_sc_dh_normal);

		tabRank.setBackgroundResource(R.drawable.iv_sc_dh_normal);

		tabSearch.setBackgroundResource(R.drawable.iv_sc_dh_normal);

		tabRecommend.setBackgroundResource(R.drawable.iv_sc_dh_normal);

		switch (newTab) {

		case 0:

			tabRecommend.setBackgroundResource(R.drawable.iv_sc_dh_click);

			break;

		case 1:

			tabCategory.setBackgroundResource(R.drawable.iv_sc_dh_click);

			break;

		case 2:

			tabRank.setBackgroundResource(R.drawable.iv_sc_dh_click);

			break;

		case 3:

			tabSearch.setBackgroundResource(R.drawable.iv_sc_dh_click);

			break;

		}

	}

	/**
	 * Fills the flow with words drawn at random from keywords. The TreeSet drops repeats, so each
	 * inner pass keeps drawing until it holds ten distinct words, or all of them when there are
	 * fewer. It adds them in sorted order, not draw order. The outer loop repeats this once per
	 * entry in the list, and an empty list adds nothing.
	 */
	static void fillKeywords(KeywordsFlow keywordsFlow, List keywords) {

		// The outer loop runs once per keyword, so with 4 keywords every pass adds all 4 in sorted
		// order and the flow gets 16 additions; with 30 keywords it gets 30 passes of 10.
		for (int i = 0; i < keywords.size(); i++) {

			Random random = new Random();

			TreeSet<String> randomWords = new TreeSet<String>();

			while (randomWords.size() < 10 && !randomWords.containsAll(keywords)) {

				// nextInt receives the list size, which is positive whenever this loop runs,
				// because an empty list skips the outer loop.
				int randomIndex = random.nextInt(keywords.size());

				// Each entry is cast to String, so the list must hold only strings.
				randomWords.add((String) keywords.get(randomIndex));

			}

			for (String word : randomWords) {

				keywordsFlow.addKeyword(word);

			}

		}

	}

	@Override
	protected void onDestroy() {

		// Clears pagerView and stops autoScroll before the base class tears down the activity.
		pagerView = null;

		autoScroll = false;

		super.onDestroy();

	}

	/**
	 * Builds a request for the given user id; unlike the page loaders it shows no progress.
	 */
	private void createPersonalLoader(String userId) {

		personalLoader = new MarketRequest(this,ParamsMapUtil.getUserInfoParams(userId, ""), new UserInfoParser());
		
		personalLoader.setShowProgress(false);

	}

	private void createPersonalCallback() {

		personalCallback = new MarketScrollAccountCallback(this);

	}

	/**
	 * Shows a failure toast, logs out the stored user by title and opens registration; a user must
	 * be stored, since getUser's result is used without a check.
	 */
	final void handleLoginFailure() {

		showToast("登录失败");

		Book loginUser = userManager.getUser();

		userManager.logoutUser(loginUser.getTitle());

		ActivityUtils.start(this, FastRegisActivity.class);

	}

	/**
	 * A new loader and callback are built on every call, so each request carries the user id
	 * passed in.
	 */
	private void loadPersonalData(String userId) {

		createPersonalLoader(userId);

		createPersonalCallback();

		fetchData(personalLoader, personalCallback);

	}

	ImageView xsBookCover,jpBookCover,recommendBgWhite;

	TextView jpBookTitle,jpBookIntro,xsBookTitle,xsBookIntro;

	ImageView dotImage,adImageTwo,adImageThree,adImageFour,adImageFive;
	
	GridView jpGrid,xsGrid;
	
	private RelativeLayout tjIntroLayout,xsIntroLayout;

	/**
	 * Shows entries 0 to 2, so the list needs at least three. Each title is wrapped in brackets,
	 * for example "Fantasy" becomes "[ Fantasy ]", and each url field is shown as the book text.
	 */
	void bindTopBooks(List rankList) {

		topNameOne.setText("[ " + ((Info) rankList.get(0)).getTitle() + " ]");

		topBookOne.setText((((Info) rankList.get(0)).getUrl()));
		
		topNameTwo.setText("[ " + ((Info) rankList.get(1)).getTitle() + " ]");

		topBookTwo.setText((((Info) rankList.get(1)).getUrl()));
		
		topNameThree.setText("[ " + ((Info) rankList.get(2)).getTitle() + " ]");

		topBookThree.setText((((Info) rankList.get(2)).getUrl()));

	}

	/**
	 * Backs both full-page lists; itemType 1 reads categoryList as Category rows, itemType 2 reads
	 * rankList as Top rows, and any other type gives an empty list.
	 */
	class CategoryListAdapter extends BaseAdapter {

		final MarketScrollActivity owner = MarketScrollActivity.this;

		int itemType;

		public CategoryListAdapter(int itemType) {

			this.itemType = itemType;

		}

		/**
		 * The size check adds nothing beyond the size itself; an empty or unknown list gives 0.
		 */
		@Override
		public int getCount() {

			if (itemType == 1) {

				if (categoryList.size() > 0)

					return categoryList.size();

			} else if (itemType == 2) {

				if (rankList.size() > 0)

					return rankList.size();

			}

			return 0;

		}

		/**
		 * Gives null for an empty list or an unknown itemType.
		 */
		@Override
		public Object getItem(int index) {

			if (itemType == 1) {

				if (categoryList.size() > 0)

					return categoryList.get(index);

			} else if (itemType == 2) {

				if (rankList.size() > 0)

					return rankList.get(index);

			}

			return null;

		}

		@Override
		public long getItemId(int recordId) {

			return recordId;

		}

		class CategoryViewHolder {
			private ImageView coverView;

			private TextView nameView;

			private TextView introView;
		}

		/**
		 * One holder field is shared by all calls; getView sets it from the new or recycled row
		 * before using it.
		 */
		private CategoryViewHolder holder;

		private Category categoryItem;

		private Top topItem;
		
		BitmapUtils.DataListener imageCallback = new MarketScrollListImageCallback(this);

		private String coverUrl, bookName, bookIntro;

		private Bitmap coverBitmap, placeholderBitmap;

		/**
		 * Reuses the row and its holder when one is passed in, fills name, intro and cover from
		 * the item at position, and returns null when that item is null.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			if (view == null) {

				view = inflater.inflate(R.layout.listitem_category, null);

				holder = new CategoryViewHolder();

				holder.coverView = (ImageView) view
						.findViewById(R.id.iv_jp_book);

				holder.nameView = (TextView) view
						.findViewById(R.id.tv_category_categoryname);

				holder.introView = (TextView) view
						.findViewById(R.id.tv_category_bookinfo);

				view.setTag(holder);

			} else {

				holder = (CategoryViewHolder) view.getTag();

			}

			if (itemType == 1) {

				categoryItem = (Category) categoryList.get(position);

				if (categoryItem == null) {

					return null;

				}

				coverUrl = categoryItem.getThumb();

				bookName = categoryItem.getCategoryName();

				bookIntro = categoryItem.getBookList();

			} else if (itemType == 2) {

				topItem = (Top) rankList.get(position);

				if (topItem == null) {

					return null;

				}

				coverUrl = topItem.getThumb();

				bookName = topItem.getTopName();

				// The rank intro is trimmed before the length check; the category intro is not.
				bookIntro = topItem.getBooklist().trim();

			}

			// Load or download book cover

			coverBitmap = BitmapUtils.loadBitmap(cacheDir, coverUrl,imageCallback);

			// The cover falls back in three steps: loadBitmap with the cache directory, then
			// getCachedBitmap for the same url, then a fixed drawable.
			if (coverBitmap != null) {

				holder.coverView.setImageBitmap(coverBitmap);

			} else {

				placeholderBitmap = BitmapUtils.getCachedBitmap(coverUrl);

				if (placeholderBitmap == null) {

					holder.coverView

					.setImageResource(R.drawable.iv_book_sc);

				} else {

					holder.coverView.setImageBitmap(placeholderBitmap);

				}

			}

			holder.nameView.setText(bookName);

			// The intro is cut to 36 characters and "..." is always appended, so a 50-character
			// intro shows its first 36 characters and a 10-character intro shows all 10, each
			// followed by "...".
			if (bookIntro.length() > 36) {

				bookIntro = bookIntro.substring(0, 36);

			}

			holder.introView.setText(bookIntro + "...");

			// Rows alternate backgrounds: positions 0, 2, 4 get the gray one and odd positions the
			// transparent one.
			if (position % 2 == 0) {

				// set different color for even list items

				view.setBackgroundResource(R.drawable.bg_discount_gray);

			} else {

				view.setBackgroundResource(R.drawable.bg_transpenit_item);

			}

			return view;

		}

	}

	/**
	 * Shows the first three books of one recommend list. subList(0, 3) throws
	 * IndexOutOfBoundsException when the list holds fewer than three entries, so the list must be
	 * loaded before the grid asks for items.
	 */
	class BookGridAdapter extends BaseAdapter {

		final MarketScrollActivity owner = MarketScrollActivity.this;

		int itemType;

		public BookGridAdapter(int itemType) {

			this.itemType = itemType;

		}

		/**
		 * A non-null list counts as 3, since the count is the size of its first three entries.
		 */
		@Override
		public int getCount() {

			if (itemType == 1) {

				if (recommendBooks != null)

					return recommendBooks.subList(0, 3).size();

			} else if (itemType == 2) {

				if (xsRecommendBooks != null)

					return xsRecommendBooks.subList(0, 3).size();

			}

			return 0;

		}

		@Override
		public Object getItem(int position) {

			if (itemType == 1) {

				return recommendBooks.subList(0, 3).get(position);

			} else if (itemType == 2) {

				return xsRecommendBooks.subList(0, 3).get(position);

			}

			return null;

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		class BookGridViewHolder {
			private ImageView coverView;

			private TextView nameView;

		}

		private BookGridViewHolder holder;

		private Detail book;
		
		BitmapUtils.DataListener imageCallback = new MarketScrollGridImageCallback(this);

		private String coverUrl;

		private Bitmap coverBitmap, placeholderBitmap;

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			if (view == null) {

				view = inflater.inflate(R.layout.item_gv_sc, null);

				holder = new BookGridViewHolder();

				holder.coverView = (ImageView) view

				.findViewById(R.id.iv_tj_cover);

				holder.nameView = (TextView) view.findViewById(R.id.tv_sc_name);

				view.setTag(holder);

			} else {

				holder = (BookGridViewHolder) view.getTag();

			}

			// book is reset first so an itemType other than 1 or 2 reaches the null branch and
			// returns null.
			book = null;

			if (itemType == 1) {

				book = recommendBooks.subList(0, 3).get(position);

			} else if (itemType == 2) {

				book = xsRecommendBooks.subList(0, 3).get(position);

			}

			if (book != null) {

				// The Detail author field holds the cover url here.
				coverUrl = book.getAuthor();

				// Load or download book cover

				coverBitmap = BitmapUtils

				.loadBitmap(cacheDir, coverUrl,imageCallback);

				if (coverBitmap != null) {

					holder.coverView.setImageBitmap(coverBitmap);

				} else {

					placeholderBitmap = BitmapUtils

					.getCachedBitmap(coverUrl);

					if (placeholderBitmap == null) {

						holder.coverView

						.setImageResource(R.drawable.iv_book_leibiao);

					} else {

						holder.coverView.setImageBitmap(placeholderBitmap);

					}

				}

				holder.nameView.setText(book.getName()
						);

			} else {

				return null;

			}

			return view;

		}

	}

	/**
	 * Backs the banner gallery with the first three entries of bannerList, which must be loaded
	 * and hold at least three before the gallery is drawn.
	 */
	class BannerGalleryAdapter extends BaseAdapter {

		final MarketScrollActivity owner = MarketScrollActivity.this;

		private Context context;

		private ItemInfo banner;

		private String bannerUrl;
		
		BitmapUtils.DataListener imageCallback = new MarketScrollGalleryImageCallback(this);

		public BannerGalleryAdapter(Context context) {

			this.context = context;

		}

		@Override
		public int getCount() {

			return bannerList.subList(0, 3).size();

		}

		@Override
		public Object getItem(int index) {

			return bannerList.subList(0, 3).get(index);

		}

		@Override
		public long getItemId(int index) {

			return index;

		}

		/**
		 * An image is looked up only when a new view is built; a recycled view is returned as it
		 * is, keeping the image it got when created. The title field of the banner holds the image
		 * url.
		 */
		@Override
		public View getView(int index, View view, ViewGroup parent) {

			ImageView imageView;

			if (view == null) {

				imageView = new ImageView(context);

				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));

				banner = bannerList.subList(0,3).get(index);

				bannerUrl = banner.getTitle();

				Bitmap bitmap = BitmapUtils.loadBitmap(cacheDir, bannerUrl, imageCallback);

				if (bitmap != null) {

					imageView.setImageBitmap(bitmap);

				} else {

					imageView.setImageResource(R.drawable.iv_gg_top);

				}

			} else {

				imageView = (ImageView) view;

			}

			return imageView;

		}

	}

	/**
	 * Chooses the target by the banner's summary, compared case-insensitively: banner_2 opens
	 * AdverActivity with the url, banner_1 and banner_3 open fixed screens, banner_6 and banner_7
	 * need a logged-in user or go to registration, banner_4 treats the url as a numeric book id,
	 * and any other value is read as a category. The summary must not be null.
	 */
	void openBanner(List bannerList, int index) {

		bannerType = ((ItemInfo) bannerList.get(index)).getSummary();

		if (bannerType.equalsIgnoreCase("banner_2")) {

			Bundle bundle = new Bundle();

			adverUrl = ((ItemInfo) bannerList.get(index)).getUrl();

			bundle.putString("adverUrl", adverUrl);

			startActivity(new Intent(this, AdverActivity.class)
					.putExtras(bundle));

		} else if (bannerType.equalsIgnoreCase("banner_1")) {

			startActivity(new Intent(this, ActionAreaActivity.class));

		} else if (bannerType.equalsIgnoreCase("banner_3")) {

			startActivity(new Intent(this, DiscountActivity.class));

		} else if (bannerType.equalsIgnoreCase("banner_6")) {

			if (userManager.isLoggedIn()) {

				startActivity(new Intent(this, PopularizeActivity.class));

			} else {

				ActivityUtils.startWithIntExtra(this, FastRegisActivity.class, 1);

			}

		} else if (bannerType.equalsIgnoreCase("banner_7")) {

			if (userManager.isLoggedIn()) {

				Book user = userManager.getUser();

				loadPersonalData(user.getTitle());

			} else {

				ActivityUtils.startWithIntExtra(this, FastRegisActivity.class, 1);

			}

		} else if (bannerType.equalsIgnoreCase("banner_4")) {

			String bookIdText = ((ItemInfo) bannerList.get(index)).getUrl();

			// A url that is not a whole number throws NumberFormatException here.
			bookId = Integer.parseInt(bookIdText);

			ActivityUtils.startWithIntExtra(this, BookInfoActivity.class, bookId);

		} else {

			// Open category page

			String categoryUrl = ((ItemInfo) bannerList.get(index)).getUrl();

			// The category branch expects the url as "id|name", split on a literal pipe. For
			// example "12|Novels" gives categoryId 12 and categoryName "Novels". A url without a
			// pipe throws ArrayIndexOutOfBoundsException at urlParts[1], and a non-numeric id
			// throws NumberFormatException.
			String[] urlParts = categoryUrl.split("\\|");

			// The part after the pipe is the name and the part before it is the id.
			categoryName = urlParts[1];

			categoryId = Integer.parseInt(urlParts[0]);

			Bundle bundle = new Bundle();

			bundle.putString("categoryName", categoryName);

			bundle.putInt("categoryId", categoryId);

			startActivity(new Intent(this, CategoryShowActivity.class)
					.putExtras(bundle));

		}

	}

	// --------------------------------Private Classes

	class ListScrollListener implements AbsListView.OnScrollListener {

		/**
		 * On each idle state it records the last visible row and the list size of the list chosen
		 * by scrollListType.
		 */
		private int lastVisible, totalCount, scrollListType;

		public ListScrollListener(int scrollListType) {

			this.scrollListType = scrollListType;

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int state) {

			if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				switch (scrollListType) {

				case 1:

					lastVisible = categoryListView.getLastVisiblePosition();

					totalCount = categoryList.size();

					break;

				case 2:

					lastVisible = topListView.getLastVisiblePosition();

					totalCount = rankList.size();


					break;

				}

			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisible, int visibleCount,

		int totalItems) {

		}

	}

	/**
	 * Treats the clicked view as a TextView and sends its text as the "tag" extra with "tag" as
	 * the source.
	 */
	class KeywordClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			TextView keyword = (TextView) v;

			fromSource = "tag";

			Bundle extras = new Bundle();

			extras.putString("from", fromSource);

			extras.putString("tag", keyword.getText().toString());

			startActivity(new Intent(MarketScrollActivity.this,
					SearchResultActivity.class).putExtras(extras));

		}

	}

	/**
	 * Opens the clicked row only when the network is available. listType 1 sends the category
	 * name, id and count to CategoryShowActivity; listType 2 sends the rank name, its top type as
	 * topId and its count to TopShowActivity. Without a network only noNetworkLayout is shown.
	 */
	class ListItemClickListener implements AdapterView.OnItemClickListener {

		private int listType;

		ListItemClickListener(int listType) {

			this.listType = listType;

		}

		@Override
		public void onItemClick(AdapterView parent, View view, int index,

		long id) {

			if (NetworkUtils.isNetworkAvailable(MarketScrollActivity.this)) {

				Bundle bundle;

				switch (listType) {

				case 1:

					categorySize = ((Category) categoryList.get(index))
							.getCount();

					categoryName = ((Category) categoryList.get(index))
							.getCategoryName();

					categoryId = ((Category) categoryList.get(index))
							.getCategoryId();

					bundle = new Bundle();

					bundle.putString("categoryName", categoryName);

					bundle.putInt("categoryId", categoryId);

					bundle.putInt("categorySize", categorySize);

					startActivity(new Intent(MarketScrollActivity.this,

					CategoryShowActivity.class).putExtras(bundle));

					break;

				case 2:

					topName = ((Top) rankList.get(index)).getTopName();

					topId = ((Top) rankList.get(index)).getTopType();

					topSize = ((Top) rankList.get(index)).getCount();

					bundle = new Bundle();

					bundle.putString("topName", topName);

					bundle.putInt("topId", topId);

					bundle.putInt("topSize", topSize);

					startActivity(new Intent(MarketScrollActivity.this,

					TopShowActivity.class).putExtras(bundle));

					break;

				}

			} else {

				noNetworkLayout.setVisibility(View.VISIBLE);

			}

		}

	}
}

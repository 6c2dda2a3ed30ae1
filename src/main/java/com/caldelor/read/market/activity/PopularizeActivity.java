/*
 * Shows a market list whose header holds a banner gallery with three dot indicators, and loads
 * further pages as the user scrolls to the bottom. initExtras builds the first request (page 1, 15
 * items, cache on) and initData creates the result callback. initViews inflates the header,
 * attaches the adapter and fetches with both, so it needs those two to have run first. RollThread
 * posts a banner position to the handler every five seconds while running is true, and onDestroy
 * ends it. Banner taps go through openBannerTarget, which picks the screen to open from the tapped
 * item's summary.
 */
package com.caldelor.read.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.ItemInfo;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.BitmapUtils;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.adapter.PopItemAdapter;
import com.caldelor.read.market.parser.HomeParser;
import com.caldelor.read.market.params.ParamsMapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PopularizeActivity extends MyBaseActivity implements AbsListView.OnScrollListener{
	
	/* GUI Component */
	private Button backButton;
	ImageView dotImage;
	Gallery adGallery;
	ViewGroup dotGroup;
	LinearLayout warningLayout;
	private View headerView = null;
	LinearLayout loadingLayout;
	ListView listView;
	
	/*业务相关*/
	List bannerList;
	List adverList;
	ImageView[] dots;//广告位焦点
	/**
	 * RollThread uses this as the modulus for the banner position, so it must be above zero before
	 * that thread runs.
	 */
	int bannerCount = 0;//轮播图个数
	ImageAdapter galleryAdapter;
	/**
	 * RollThread advances this after each send and wraps it with the modulus.
	 */
	private int bannerPosition = 0;//轮播图初始位置
	/**
	 * RollThread's loop keeps going only while this is true; onDestroy sets it to false.
	 */
	private boolean running = true;
	/**
	 * onScrollStateChanged compares this list's size with the last visible row to detect the
	 * bottom.
	 */
	List loadedItems = new ArrayList();
	String userId;
	/**
	 * Starts at 1 and goes up by one for each bottom-of-list request.
	 */
	private int page = 1;
	BookDao userManager;
	boolean loading = false;
	
	/*Variable*/
	private String adverUrl;
	private String categoryName;
	private int categoryId;
	private int lastVisiblePosition;
	private int itemCount;
	private int bookId;
	private String bannerType;
	private File cacheDirectory;
	
	/*网络相关*/
	private MarketRequest loader;
	private ResultCallback loaderCallback;
	BitmapUtils.DataListener imageLoadCallback = new PopularizeImageCallback(this);
	
	/*Adapter*/
	PopItemAdapter adapter;
	
	/*Handler*/
	Handler handler = new PopularizeBannerHandler(this);
	RollThread rollThread;
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_popularize);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reback_register:
				this.finish();
				this.overridePendingTransition(R.anim.out_to_default,
						R.anim.out_to_down);
				break;
		}
		super.onClick(v);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(new PopularizeItemClickListener(this));
		listView.setOnScrollListener(this);
		adGallery.setOnItemClickListener(new PopularizeGalleryClickListener(this));
		adGallery.setOnItemSelectedListener(new PopularizeGallerySelectListener(this));
	}

	@Override
	protected void initViews() {
		bannerList = new ArrayList();
		adverList = new ArrayList();
		rollThread = new RollThread();
		cacheDirectory = getCacheDir();
		//Init
		backButton = (Button) findViewById(R.id.btn_reback_register);
		listView = (ListView) findViewById(R.id.lv_popularize);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		
		//Init Header Component
		headerView = View.inflate(getApplicationContext(), R.layout.item_head_popularlise, null);
		warningLayout = (LinearLayout) headerView.findViewById(R.id.ll_warning);
		// Holds three dot views, one per banner indicator.
		dots = new ImageView[3];
		dotGroup = (ViewGroup) headerView.findViewById(R.id.viewGroup_person);
		adGallery = (Gallery) headerView.findViewById(R.id.gallery_adver_person);
		adGallery.setSpacing(3);
		//ListView add headerView
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(adapter);
		
		//拉取Market中的数据
		fetchData(loader, loaderCallback);
	}

	@Override
	protected void initData() {
		loaderCallback = new PopularizeLoaderCallback(this);
	}

	@Override
	protected void initExtras() {
		userManager = new BookDao(this);
		// This id goes into the parameters of every page request, including the later ones built
		// on scroll.
		userId = userManager.getUser().getUserId();//获得用户ID
		// The first page asks for 15 items with caching on; later pages ask for 10 items with
		// caching off.
		loader = new MarketRequest(this, ParamsMapUtil.getSoftwareParams(userId, 15, page), new HomeParser());
		loader.cacheEnabled = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.out_to_default,
					R.anim.out_to_down);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*打开广告连接*/
	void openBannerTarget(List programList,int position){
		// The item's summary picks the target. banner_2 opens its url in AdverActivity, banner_1,
		// banner_3 and banner_6 open fixed screens, banner_7 depends on login, and banner_4 opens
		// a book. Any other value is treated as a category.
		bannerType = ((ItemInfo) programList.get(position)).getSummary();
		if(bannerType.equalsIgnoreCase("banner_2")){
			Bundle bundle = new Bundle();
			adverUrl = ((ItemInfo) programList.get(position)).getUrl();
			bundle.putString("adverUrl", adverUrl);
			this.startActivity(new Intent(PopularizeActivity.this, AdverActivity.class).putExtras(bundle));
		} else if(bannerType.equalsIgnoreCase("banner_1")){
			this.startActivity(new Intent(PopularizeActivity.this, ActionAreaActivity.class));
		} else if(bannerType.equalsIgnoreCase("banner_3")){
			this.startActivity(new Intent(PopularizeActivity.this, DiscountActivity.class));
		} else if(bannerType.equalsIgnoreCase("banner_6")){
			this.startActivity(new Intent(PopularizeActivity.this, PopularizeActivity.class));
		} else if(bannerType.equalsIgnoreCase("banner_7")){
			if(userManager.isLoggedIn()){
				this.startActivity(new Intent(PopularizeActivity.this, AccountCenterActivity.class));
			} else{
				ActivityUtils.startWithIntExtra(PopularizeActivity.this, FastRegisActivity.class, 1);
			}
		} else if(bannerType.equalsIgnoreCase("banner_4")){
			// For banner_4 the url must be a plain integer book id, otherwise parseInt throws
			// NumberFormatException.
			bookId = Integer.parseInt(((ItemInfo) programList.get(position)).getUrl());
			ActivityUtils.startWithIntExtra(PopularizeActivity.this, BookInfoActivity.class, bookId);
		} else{
			// The url is read as "id|name". For example "12|Fiction" gives categoryId 12 and
			// categoryName "Fiction". With no '|' the index 1 lookup throws, and a non-numeric id
			// makes parseInt throw.
			String[] categoryArray = ((ItemInfo) programList.get(position)).getUrl().split("\\|");
			categoryName = categoryArray[1];
			categoryId = Integer.parseInt(categoryArray[0]);
			Bundle bundle = new Bundle();
			bundle.putString("categoryName", categoryName);
			bundle.putInt("categoryId", categoryId);
			this.startActivity(new Intent(PopularizeActivity.this, CategoryShowActivity.class).putExtras(bundle));
		}
	}
	
	@Override
	protected void onDestroy() {
		// SystemClock.sleep ignores interrupts, so the thread stops at its next check of running,
		// after the current five-second sleep ends.
		rollThread.interrupt();
		running = false;
		super.onDestroy();
	}
	
	/*Inner Class For Adapter*/
	class ImageAdapter extends BaseAdapter {  
        
		private Context context;
        
		private ItemInfo currentAdvert;
		private String currentUrl;
    	BitmapUtils.DataListener imageCallback = new AdapterImageCallback(this);

 		  
        public ImageAdapter(Context cxt) {
            this.context = cxt;
        }

		@Override
		public int getCount() {
            return adverList.size();
		}


		@Override
		public Object getItem(int index) {
			return adverList.get(index);
		}


		@Override
		public long getItemId(int index) {
			return index;
		}


		@Override
		public View getView(int index, View convertView, ViewGroup conView) {
			// An image is loaded only when a new view is made. A recycled convertView is returned
			// as it is and keeps the image it already shows.
			if (convertView == null) {
	             ImageView imageView = new ImageView(context);  
	             imageView.setScaleType(ImageView.ScaleType.FIT_XY);  
	             imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,  
	                     Gallery.LayoutParams.FILL_PARENT));  
	             currentAdvert = (ItemInfo) adverList.get(index);
	             // The advert's title is used as the image address for loadBitmap, which also gets
	             // the cache directory. A null result shows the iv_gg_top placeholder.
	             currentUrl = currentAdvert.getTitle();
		         Bitmap bitmap = BitmapUtils.loadBitmap(cacheDirectory, currentUrl, imageCallback);
		         if(bitmap != null){
		        	 imageView.setImageBitmap(bitmap);
		         } else{
		        	 imageView.setImageResource(R.drawable.iv_gg_top);
		         }
	             convertView = imageView;
	        }
			return convertView;
		}
		
	}
	
	/*Inner Class For Variable Banner*/
	class RollThread extends Thread{
		@Override
		public void run() {
			while (running) {
				// With bannerCount 3 the positions sent are 0, 1, 2, 0, 1, and so on, one every
				// five seconds.
				bannerPosition = bannerPosition%bannerCount;
				Message message = handler.obtainMessage(1,bannerPosition,0);
				handler.sendMessage(message);
				SystemClock.sleep(5000);
				bannerPosition++;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // The minus one removes the header row. With 20 items loaded, the last item sits
                // at list position 20, which becomes 19 and equals itemCount - 1, so the next page
                // is requested.
                lastVisiblePosition = listView.getLastVisiblePosition() - 1;
                itemCount = loadedItems.size();

                // 判断滚动到底部, not while a page is on its way nor after an empty one (loading)
                if (lastVisiblePosition == (itemCount - 1) && !loading) {
                    loading = true;
                    loadingLayout.setVisibility(View.VISIBLE);
                    page++;
                    // Each new page request is built with the incremented page number and replaces
                    // the previous loader.
                    loader = new MarketRequest(getApplicationContext(), ParamsMapUtil.getSoftwareParams(userId, 10, page), new HomeParser());
                    loader.cacheEnabled = false;
                    fetchData(loader, loaderCallback);
                }
                break;
        }
	}
}

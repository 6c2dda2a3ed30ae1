/*
 * Fills the market recommendation tab from a Map response. A null response or code "3" shows the
 * no-network views. Any other code is posted to dataHandler one second later and enables reload.
 * For code "0", the ListGroup in data is split into recommend, banner and rank lists, and the grid
 * and gallery adapters are built. Fixed indexes of those lists then fill the covers, ad images and
 * captions, and an auto-scroll thread starts.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.utils.BitmapUtils;
import com.caldelor.read.market.model.ListGroup;

import java.util.Map;

class MarketScrollDataCallback implements MyBaseActivity.ResultCallback {

	MarketScrollDataCallback(MarketScrollActivity activity) {
		this.activity = activity;
	}

	final MarketScrollActivity activity;

	@Override
	public void onResult(Object result) {
		handleResponse((Map) result);
	}

	public void handleResponse(Map response) {
		// Set before the response is checked, so currentTab becomes 1 even when loading failed.
		activity.currentTab = 1;

		if (response == null) {
			activity.recommendBgWhite.setVisibility(View.VISIBLE);
			activity.noNetworkLayout.setVisibility(View.VISIBLE);
		} else if (response.get("code").equals("3")) {
			activity.recommendBgWhite.setVisibility(View.VISIBLE);
			activity.noNetworkLayout.setVisibility(View.VISIBLE);
		} else {
			Message msg = activity.dataHandler.obtainMessage();
			msg.obj = response.get("code");
			Thread t = new MarketScrollDelayedMessageThread(this, msg);
			t.start();

			// Once this is true, MarketScrollCancelListener no longer finishes the activity on
			// cancel.
			activity.reloadEnabled = true;

			if (response.get("code").equals("0")) {
				activity.noNetworkLayout.setVisibility(View.GONE);

				// data must be a ListGroup. Later lines read fixed positions, so recommendBooks
				// and xsRecommendBooks need at least 6 items and bannerList at least 7, or get
				// throws IndexOutOfBoundsException.
				ListGroup listGroup = (ListGroup) response.get("data");

				activity.recommendBooks = listGroup.getSecondList();
				activity.xsRecommendBooks = listGroup.getFirstList();
				activity.bannerList = listGroup.getThirdList();
				// subList(0, 3) is a view over bannerList, not a copy: the first three banners go
				// to the gallery, and indexes 3 to 6 feed the four ad images below.
				activity.galleryBannerList = activity.bannerList.subList(0, 3);
				activity.hotRankList = listGroup.getFourthList();
				activity.salesRankList = listGroup.getFifthList();
				activity.weekRankList = listGroup.getSixthList();

				// A transparent selector means pressed grid cells draw no highlight.
				activity.jpGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
				activity.xsGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

				// 实例化通用adapter
				activity.jpAdapter = activity.new BookGridAdapter(1);
				activity.xsAdapter = activity.new BookGridAdapter(2);
				activity.bannerAdapter = activity.new BannerGalleryAdapter(activity);
				activity.jpGrid.setAdapter(activity.jpAdapter);
				activity.xsGrid.setAdapter(activity.xsAdapter);

				// Each loadBitmap call either returns a bitmap now or returns null and is given a
				// callback; on null a placeholder drawable is shown. The book at index 3 fills the
				// large cover, and its author value is the key passed in.
				BitmapUtils.DataListener callbackOne = new MarketJpCoverCallback(this);
				Bitmap coverBitmap = BitmapUtils.loadBitmap(activity.getCacheDir(), activity.recommendBooks.get(3).getAuthor(), callbackOne);
				if (coverBitmap != null) {
					activity.jpBookCover.setImageBitmap(coverBitmap);
				} else {
					activity.jpBookCover.setImageResource(R.drawable.iv_book_sc);
				}

				BitmapUtils.DataListener callbackTwo = new MarketXsCoverCallback(this);
				Bitmap xsCoverBitmap = BitmapUtils.loadBitmap(activity.getCacheDir(), activity.xsRecommendBooks.get(3).getAuthor(),
						callbackTwo);
				if (xsCoverBitmap != null) {
					activity.xsBookCover.setImageBitmap(xsCoverBitmap);
				} else {
					activity.xsBookCover.setImageResource(R.drawable.iv_book_sc);
				}

				// Banner images use each banner's title value as the key, with a separate callback
				// per ad slot.
				BitmapUtils.DataListener callbackThree = new MarketAdImageTwoCallback(this);
				Bitmap secondImageBitmap = BitmapUtils.loadBitmap(activity.getCacheDir(), activity.bannerList.get(3).getTitle(),
						callbackThree);
				if (secondImageBitmap != null) {
					activity.adImageTwo.setImageBitmap(secondImageBitmap);
				} else {
					activity.adImageTwo.setImageResource(R.drawable.iv_gg_covor);
				}

				BitmapUtils.DataListener callbackFour = new MarketAdImageThreeCallback(this);
				Bitmap thirdImageBitmap = BitmapUtils.loadBitmap(activity.getCacheDir(), activity.bannerList.get(4).getTitle(),
						callbackFour);
				if (thirdImageBitmap != null) {
					activity.adImageThree.setImageBitmap(thirdImageBitmap);
				} else {
					activity.adImageThree.setImageResource(R.drawable.iv_gg_covor);
				}

				BitmapUtils.DataListener callbackFive = new MarketAdImageFourCallback(this);
				Bitmap fourthImageBitmap = BitmapUtils.loadBitmap(activity.getCacheDir(), activity.bannerList.get(5).getTitle(),
						callbackFive);
				if (fourthImageBitmap != null) {
					activity.adImageFour.setImageBitmap(fourthImageBitmap);
				} else {
					activity.adImageFour.setImageResource(R.drawable.iv_gg_covor);
				}

				BitmapUtils.DataListener callbackSix = new MarketAdImageFiveCallback(this);
				Bitmap fifthImageBitmap = BitmapUtils.loadBitmap(activity.getCacheDir(), activity.bannerList.get(6).getTitle(),
						callbackSix);
				if (fifthImageBitmap != null) {
					activity.adImageFive.setImageBitmap(fifthImageBitmap);
				} else {
					activity.adImageFive.setImageResource(R.drawable.iv_gg_covor);
				}

				// Only hotRankList is bound here; the sales and week lists are just stored on the
				// activity.
				activity.bindTopBooks(activity.hotRankList);

				// Indexes 4 and 5 of each recommend list fill the two category lines: the
				// publisher in square brackets, then the name.
				activity.recommendCategoryOne.setText("[ " + activity.recommendBooks.get(4).getPublisher() + " ]");
				activity.recommendCategoryTwo.setText("[ " + activity.recommendBooks.get(5).getPublisher() + " ]");

				// 填充九宫格布局的小说标题
				activity.jpCategoryOne.setText(activity.recommendBooks.get(4).getName());
				activity.jpCategoryTwo.setText(activity.recommendBooks.get(5).getName());

				activity.xsCategoryOne.setText("[ " + activity.xsRecommendBooks.get(4).getPublisher() + " ]");
				activity.xsCategoryTwo.setText("[ " + activity.xsRecommendBooks.get(5).getPublisher() + " ]");
				activity.xsBookOne.setText(activity.xsRecommendBooks.get(4).getName());
				activity.xsBookTwo.setText(activity.xsRecommendBooks.get(5).getName());

				// Index 3 also gives the large slot's title, with its cover value shown as the
				// intro text.
				activity.jpBookTitle.setText(activity.recommendBooks.get(3).getName());
				activity.jpBookIntro.setText(activity.recommendBooks.get(3).getCover());

				activity.xsBookTitle.setText(activity.xsRecommendBooks.get(3).getName());
				activity.xsBookIntro.setText(activity.xsRecommendBooks.get(3).getCover());

				activity.bannerGallery.setAdapter(activity.bannerAdapter);
				// lastPage takes the banner adapter's item count after the gallery is bound.
				activity.lastPage = activity.bannerAdapter.getCount();

				activity.recommendBgWhite.setVisibility(View.GONE);

				// A new auto-scroll thread starts on every code 0 reply, so a second success runs
				// a second thread.
				Thread autoScrollThread = new Thread(new MarketAutoScrollTask(this));
				autoScrollThread.start();
			}
		}
	}
}

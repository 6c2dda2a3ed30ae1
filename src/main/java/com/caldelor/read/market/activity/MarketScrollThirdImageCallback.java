package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketScrollThirdImageCallback implements BitmapUtils.DataListener {

	final MarketScrollActivity.BannerGalleryAdapter activity;
	MarketScrollThirdImageCallback(MarketScrollActivity.BannerGalleryAdapter activity){
		this.activity = activity;
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		activity.owner.bannerAdapter.notifyDataSetChanged();
	}
}

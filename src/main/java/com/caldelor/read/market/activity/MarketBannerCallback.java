package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketBannerCallback implements BitmapUtils.DataListener {

	final MarketScrollDataCallback activity;
	MarketBannerCallback(MarketScrollDataCallback activity){
		this.activity = activity;
	}
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		activity.activity.adImageFour.setImageBitmap(bitmap);
	}
}

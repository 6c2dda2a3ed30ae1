package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketPosterCallback implements BitmapUtils.DataListener {

	final MarketScrollDataCallback activity;
	MarketPosterCallback(MarketScrollDataCallback activity){
		this.activity = activity;
	}
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		activity.activity.adImageFive.setImageBitmap(bitmap);
	}
}

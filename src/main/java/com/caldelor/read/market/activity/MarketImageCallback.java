package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketImageCallback implements BitmapUtils.DataListener {

	final MarketScrollDataCallback activity;
	MarketImageCallback(MarketScrollDataCallback activity){
		this.activity = activity;
	}
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		activity.activity.xsBookCover.setImageBitmap(bitmap);
	}
}

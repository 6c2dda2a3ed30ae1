package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketCoverCallback implements BitmapUtils.DataListener {

	final MarketScrollDataCallback activity;
	MarketCoverCallback(MarketScrollDataCallback activity){
		this.activity = activity;
	}
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		activity.activity.adImageThree.setImageBitmap(bitmap);
	}
}

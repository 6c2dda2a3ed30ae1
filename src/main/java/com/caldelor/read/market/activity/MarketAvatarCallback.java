package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketAvatarCallback implements BitmapUtils.DataListener {

	final MarketScrollDataCallback activity;
	MarketAvatarCallback(MarketScrollDataCallback activity){
		this.activity = activity;
	}
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		activity.activity.adImageTwo.setImageBitmap(bitmap);
	}
}

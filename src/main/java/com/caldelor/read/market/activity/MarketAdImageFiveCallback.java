/*
 * Puts the loaded bitmap straight into the activity's adImageFive view, reached through the owning
 * MarketScrollDataCallback, without caching it by URL.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketAdImageFiveCallback implements BitmapUtils.DataListener {

	final MarketScrollDataCallback owner;
	MarketAdImageFiveCallback(MarketScrollDataCallback owner){
		this.owner = owner;
	}
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		owner.activity.adImageFive.setImageBitmap(bitmap);
	}
}

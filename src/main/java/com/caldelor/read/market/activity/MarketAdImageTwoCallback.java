/*
 * Puts the loaded bitmap straight into the activity's adImageTwo view, reached through the owning
 * MarketScrollDataCallback, without caching it by URL.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketAdImageTwoCallback implements BitmapUtils.DataListener {

	final MarketScrollDataCallback owner;
	MarketAdImageTwoCallback(MarketScrollDataCallback owner){
		this.owner = owner;
	}
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		owner.activity.adImageTwo.setImageBitmap(bitmap);
	}
}

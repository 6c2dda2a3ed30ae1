/*
 * Puts the loaded bitmap straight into the activity's adImageThree view, reached through the
 * owning MarketScrollDataCallback, without caching it by URL.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketAdImageThreeCallback implements BitmapUtils.DataListener {

	final MarketScrollDataCallback owner;
	MarketAdImageThreeCallback(MarketScrollDataCallback owner){
		this.owner = owner;
	}
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		owner.activity.adImageThree.setImageBitmap(bitmap);
	}
}

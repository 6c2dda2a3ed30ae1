/*
 * Puts the loaded bitmap straight into the activity's adImageFour view, reached through the owning
 * MarketScrollDataCallback, without caching it by URL.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketAdImageFourCallback implements BitmapUtils.DataListener {

	final MarketScrollDataCallback owner;
	MarketAdImageFourCallback(MarketScrollDataCallback owner){
		this.owner = owner;
	}
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		owner.activity.adImageFour.setImageBitmap(bitmap);
	}
}

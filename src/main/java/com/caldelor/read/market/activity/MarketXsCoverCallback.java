/*
 * Puts the loaded bitmap straight into the activity's xsBookCover view, reached through the owning
 * MarketScrollDataCallback, without caching it.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketXsCoverCallback implements BitmapUtils.DataListener {

	final MarketScrollDataCallback owner;
	MarketXsCoverCallback(MarketScrollDataCallback owner){
		this.owner = owner;
	}
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		owner.activity.xsBookCover.setImageBitmap(bitmap);
	}
}

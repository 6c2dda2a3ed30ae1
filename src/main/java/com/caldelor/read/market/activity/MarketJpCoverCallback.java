/*
 * Puts the loaded bitmap straight into the activity's jpBookCover view, reached through the owning
 * MarketScrollDataCallback, without caching it.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketJpCoverCallback implements BitmapUtils.DataListener {

	MarketJpCoverCallback(MarketScrollDataCallback owner) {
		this.owner = owner;
	}

	private final MarketScrollDataCallback owner;

	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		owner.activity.jpBookCover.setImageBitmap(bitmap);
	}
}

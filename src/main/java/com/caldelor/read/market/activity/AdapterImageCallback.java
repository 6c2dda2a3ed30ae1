/*
 * Stores a loaded image in BitmapUtils' cache under its url, then tells the PopularizeActivity
 * adapter to rebind its rows.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class AdapterImageCallback implements BitmapUtils.DataListener {

	final PopularizeActivity.ImageAdapter adapter;

	AdapterImageCallback(PopularizeActivity.ImageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		adapter.notifyDataSetChanged();
	}
}

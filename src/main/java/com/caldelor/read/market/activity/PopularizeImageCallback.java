/*
 * When an image finishes loading, caches it in BitmapUtils under its URL and refreshes the
 * activity's adapter so the list redraws.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class PopularizeImageCallback implements BitmapUtils.DataListener {

	final PopularizeActivity activity;
	PopularizeImageCallback(PopularizeActivity activity){
		this.activity = activity;
	}
	
	@Override
		public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		activity.adapter.notifyDataSetChanged();
	}
}

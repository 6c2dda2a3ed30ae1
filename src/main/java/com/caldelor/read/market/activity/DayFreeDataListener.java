/*
 * Caches each arriving cover bitmap under its URL. If the book list already has an adapter, it
 * re-lays out the list and notifies the adapter; before the first page arrives, it only fills the
 * cache.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class DayFreeDataListener implements BitmapUtils.DataListener {

	private final DayLimitFreeActivity activity;

	DayFreeDataListener(DayLimitFreeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		if (activity.bookAdapter != null) {
			activity.bookList.requestLayout();
			activity.bookAdapter.notifyDataSetChanged();
		}
	}
}

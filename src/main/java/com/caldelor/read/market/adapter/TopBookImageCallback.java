package com.caldelor.read.market.adapter;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

// Caches a loaded cover image and refreshes the list.
class TopBookImageCallback implements BitmapUtils.DataListener {
	final TopBookAdapter adapter;

	TopBookImageCallback(TopBookAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		adapter.notifyDataSetChanged();
	}

}

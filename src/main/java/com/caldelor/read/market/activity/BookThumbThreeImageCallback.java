/*
 * Shows a loaded bitmap in the book info activity's moreThreeBit image view; the path reported by
 * the loader is not used.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class BookThumbThreeImageCallback implements BitmapUtils.DataListener {
	
	final BookInfoActivity activity;

	BookThumbThreeImageCallback(BookInfoActivity bookInfoActivity) {
		this.activity = bookInfoActivity;
	}

	@Override
	public void onLoaded(Bitmap bitmap, final String path) {
		activity.moreThreeBit.setImageBitmap(bitmap);
	}

}

/*
 * Shows a loaded bitmap in the book info activity's cover image view; the path the loader reports
 * is not used.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class BookCoverImageCallback implements BitmapUtils.DataListener {
	
	final BookInfoActivity activity;

	BookCoverImageCallback(BookInfoActivity bookInfoActivity) {
		this.activity = bookInfoActivity;
	}

	@Override
	public void onLoaded(Bitmap bitmap, final String path) {
		activity.imgBit.setImageBitmap(bitmap);
	}

}

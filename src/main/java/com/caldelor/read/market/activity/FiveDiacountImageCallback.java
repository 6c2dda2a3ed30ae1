/*
 * When a cover image arrives, stores it in the BitmapUtils cache under its url and redraws the
 * book list so rows can show it.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class FiveDiacountImageCallback implements BitmapUtils.DataListener {

	FiveDiacountImageCallback(FiveDiacountActivity activity) {
		this.activity = activity;
	}

	private final FiveDiacountActivity activity;

	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		activity.bookList.requestLayout();
		// bookAdapter must exist by the time any image arrives.
		activity.bookAdapter.notifyDataSetChanged();
	}
}

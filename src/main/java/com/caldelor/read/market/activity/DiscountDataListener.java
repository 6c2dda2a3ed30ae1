/*
 * Caches each arriving cover under its URL and notifies whichever of the activity's three discount
 * adapters already exist. One listener serves all three lists, and the URL is never matched to a
 * particular list.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class DiscountDataListener implements BitmapUtils.DataListener {

	private final DiscountActivity activity;

	DiscountDataListener(DiscountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		if (activity.dayFreeAdapter != null) {
			activity.dayFreeAdapter.notifyDataSetChanged();
		}
		if (activity.fiveAdapter != null) {
			activity.fiveAdapter.notifyDataSetChanged();
		}
		if (activity.specialAdapter != null) {
			activity.specialAdapter.notifyDataSetChanged();
		}
	}
}

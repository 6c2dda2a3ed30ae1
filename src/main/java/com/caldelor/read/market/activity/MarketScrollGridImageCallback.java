/*
 * Caches a loaded grid cover under its URL and notifies the adapter of the grid it came from. Item
 * type 1 goes to jpAdapter and 2 to xsAdapter; any other type only fills the cache.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketScrollGridImageCallback implements BitmapUtils.DataListener {
	
	final MarketScrollActivity.BookGridAdapter adapter;
	MarketScrollGridImageCallback(MarketScrollActivity.BookGridAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		if (adapter.itemType == 1) {
			adapter.owner.jpAdapter.notifyDataSetChanged();
		} else if (adapter.itemType == 2) {
			adapter.owner.xsAdapter.notifyDataSetChanged();
		}
	}
}

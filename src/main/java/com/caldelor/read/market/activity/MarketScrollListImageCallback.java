/*
 * Caches a loaded list image under its URL and notifies the list it belongs to, chosen by the
 * adapter's item type. Type 1 means the category adapter and 2 the rank adapter; other types only
 * fill the cache.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketScrollListImageCallback implements BitmapUtils.DataListener {
	
	final MarketScrollActivity.CategoryListAdapter adapter;
	MarketScrollListImageCallback(MarketScrollActivity.CategoryListAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		if (adapter.itemType == 1) {
			adapter.owner.categoryAdapter.notifyDataSetChanged();
		} else if (adapter.itemType == 2) {
			adapter.owner.rankAdapter.notifyDataSetChanged();
		}
	}
}

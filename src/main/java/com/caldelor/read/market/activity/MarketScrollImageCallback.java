package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketScrollImageCallback implements BitmapUtils.DataListener {
	
	final MarketScrollActivity.CategoryListAdapter activity;
	MarketScrollImageCallback(MarketScrollActivity.CategoryListAdapter activity){
		this.activity = activity;
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		if (activity.itemType == 1) {
			activity.owner.categoryAdapter.notifyDataSetChanged();
		} else if (activity.itemType == 2) {
			activity.owner.rankAdapter.notifyDataSetChanged();
		}
	}
}

package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketScrollSecondImageCallback implements BitmapUtils.DataListener {
	
	final MarketScrollActivity.BookGridAdapter activity;
	MarketScrollSecondImageCallback(MarketScrollActivity.BookGridAdapter activity){
		this.activity = activity;
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		if (activity.itemType == 1) {
			activity.owner.jpAdapter.notifyDataSetChanged();
		} else if (activity.itemType == 2) {
			activity.owner.xsAdapter.notifyDataSetChanged();
		}
	}
}

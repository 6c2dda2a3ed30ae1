/*
 * Caches each loaded banner image under its URL, then notifies the bannerAdapter of the gallery
 * adapter's owner so that the gallery redraws.
 */
package com.caldelor.read.market.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class MarketScrollGalleryImageCallback implements BitmapUtils.DataListener {

	final MarketScrollActivity.BannerGalleryAdapter adapter;
	MarketScrollGalleryImageCallback(MarketScrollActivity.BannerGalleryAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		BitmapUtils.putBitmap(url, bitmap);
		adapter.owner.bannerAdapter.notifyDataSetChanged();
	}
}

/*
 * Handles each page of the promotion screen. It clears the loading flag, passes the page code to
 * the activity's handler, and for code "0" reads a ListPair whose first list holds banners and
 * second list holds items. Items are appended to loadedItems, the list behind the single
 * PopItemAdapter.
 */
package com.caldelor.read.market.activity;

import android.os.Message;
import android.view.View;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.adapter.PopItemAdapter;
import com.caldelor.read.market.model.ListPair;

import java.util.Map;

class PopularizeLoaderCallback implements MyBaseActivity.ResultCallback {

	final PopularizeActivity activity;

	PopularizeLoaderCallback(PopularizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object result) {
		Map response = (Map) result;
		activity.loading = false;
		if (response == null) {
			// A null result hides loading here directly, because nothing is posted to the handler.
			activity.loadingLayout.setVisibility(View.GONE);
			return;
		}
		// The banner handler hides the loading row.
		Message msg = activity.handler.obtainMessage();
		msg.obj = response.get("code");
		activity.handler.sendMessage(msg);
		if (!"0".equals(response.get("code"))) {
			// Any other code stops here with loading left false, so another page may still be
			// requested.
			return;
		}
		ListPair pair = (ListPair) response.get("data");
		// Banners come with every page; the gallery is filled and started from the first one only.
		if (activity.galleryAdapter == null && pair.getFirstList().size() > 0) {
			activity.adverList.addAll(pair.getFirstList());
			activity.bannerCount = activity.adverList.size();
			activity.galleryAdapter = activity.new ImageAdapter(activity);
			activity.adGallery.setAdapter(activity.galleryAdapter);
			// A Thread can be started only once. The null-adapter guard ensures this runs for just
			// the first page that has banners.
			activity.rollThread.start();
		}
		activity.loadedItems.addAll(pair.getSecondList());
		// An empty page ends the list: loading stays set, so no further page is asked for.
		activity.loading = pair.getSecondList().isEmpty();
		if (activity.adapter == null) {
			activity.adapter = new PopItemAdapter(activity, activity.loadedItems, activity.imageLoadCallback);
			activity.listView.setAdapter(activity.adapter);
		} else {
			activity.adapter.notifyDataSetChanged();
		}
	}
}

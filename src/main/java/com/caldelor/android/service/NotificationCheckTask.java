/*
 * Fetches an advert into service.advert in the background, then posts at most one notification per
 * advert. When the advert's case time differs from the stored notificationTime, the time is saved
 * and a notification is shown. Its intent targets an activity picked by advert type, falling back
 * to the bookshelf.
 */
package com.caldelor.android.service;

import android.content.Intent;
import android.content.SharedPreferences;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.read.market.model.Advert;
import com.caldelor.read.market.params.NetworkUtils;

class NotificationCheckTask extends LoadTask {

	private final ReadService service;

	NotificationCheckTask(ReadService readService, AppManager appManager) {
		super(appManager);
		this.service = readService;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute() {
		if (service.advert != null) {
			// A missing preference reads as 0, so any advert whose case time is not 0 is shown the
			// first time.
			if (ReaderApp.instance.configPrefs.getLong("notificationTime", 0) != service.advert
					.getCaseTime()) {

				String activityName = "com.caldelor.android.activity.BookShelfActivity";
				Intent intent = new Intent();
				SharedPreferences.Editor editor = ReaderApp.instance.configPrefs.edit();
				editor.putLong("notificationTime", service.advert.getCaseTime());
				editor.commit();
				if (service.advert.getType().equalsIgnoreCase("banner_1")) {
					activityName = "com.caldelor.read.market.activity.ActionAreaActivity";
				} else if (service.advert.getType().equalsIgnoreCase("banner_3")) {
					activityName = "com.caldelor.read.market.activity.DiscountActivity";
				} else if (service.advert.getType().equalsIgnoreCase("banner_6")) {
					// banner_6 leads to different screens depending on whether the user is logged
					// in.
					if (service.dataStore.isLoggedIn()) {
						activityName = "com.caldelor.read.market.activity.PopularizeActivity";
					} else {
						activityName = "com.caldelor.read.market.activity.FastRegisActivity";
					}
				} else if (service.advert.getType().equalsIgnoreCase("banner_4")) {
					// For banner_4 the advert url must be a numeric book id; otherwise parseInt
					// throws NumberFormatException on the post-execute thread.
					int bookId = Integer.parseInt(service.advert.getUrl());
					intent.putExtra("data", bookId);
					activityName = "com.caldelor.read.market.activity.BookInfoActivity";
				}

				intent.setClassName("com.caldelor.android.activity", activityName);

				service.showNotification("读吧", service.advert.getName(), intent);
			}
		}
	}

	@Override
	public void doInBackground() {
		try {
			service.advert = (Advert) NetworkUtils.request(service.advertRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

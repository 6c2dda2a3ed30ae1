/*
 * Moves the banner gallery when a message's what equals MarketScrollActivity.baseIndex: arg1 is
 * the page to select, and the indicator dots are rebuilt with the one at arg1 drawn as selected.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Gallery;
import android.widget.ImageView;

import com.caldelor.android.activity.R;

class MarketScrollGalleryHandler extends Handler {

	MarketScrollGalleryHandler(MarketScrollActivity activity) {
		this.activity = activity;
	}

	private final MarketScrollActivity activity;

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MarketScrollActivity.baseIndex) {
			activity.bannerGallery.setSelection(msg.arg1);
			// 清除小点视图
			activity.dotGroup.removeAllViews();
			// Three dots are made, matching the three banners in galleryBannerList. Example: arg1
			// = 1 gives normal, selected, normal.
			for (int i = 0; i < 3; i++) {
				// dotImage is reassigned on each pass, so afterwards it holds the last dot made.
				activity.dotImage = new ImageView(activity);
				activity.dotImage.setLayoutParams(new Gallery.LayoutParams(15, 15));
				activity.dotImage.setPadding(20, 0, 20, 0);
				activity.dots[i] = activity.dotImage;
				if (i == msg.arg1) {
					activity.dots[i].setBackgroundResource(R.drawable.iv_gg_click);
				} else {
					activity.dots[i].setBackgroundResource(R.drawable.iv_gg_normal);
				}
				activity.dotGroup.addView(activity.dots[i]);
			}
		}
	}
}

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
			for (int i = 0; i < 3; i++) {
				activity.spareImage = new ImageView(activity);
				activity.spareImage.setLayoutParams(new Gallery.LayoutParams(15, 15));
				activity.spareImage.setPadding(20, 0, 20, 0);
				activity.topImages[i] = activity.spareImage;
				if (i == msg.arg1) {
					activity.topImages[i].setBackgroundResource(R.drawable.iv_gg_click);
				} else {
					activity.topImages[i].setBackgroundResource(R.drawable.iv_gg_normal);
				}
				activity.dotGroup.addView(activity.topImages[i]);
			}
		}
	}
}

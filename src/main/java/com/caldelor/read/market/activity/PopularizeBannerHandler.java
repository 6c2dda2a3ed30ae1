/*
 * On a message with what 1, it selects gallery item arg1 and rebuilds the three indicator dots,
 * highlighting the one at arg1. It may also show a toast depending on the message object. Every
 * message hides the loading layout.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.caldelor.android.activity.R;

class PopularizeBannerHandler extends Handler {

	final PopularizeActivity activity;
	PopularizeBannerHandler(PopularizeActivity activity){
		this.activity = activity;
	}
	
	public void handleMessage(android.os.Message msg){
		if (msg.what == 1) {
			activity.adGallery.setSelection(msg.arg1);
			// The dots are recreated on each message rather than updated, so dots[] holds the
			// views currently in dotGroup.
			activity.dotGroup.removeAllViews();
			
			// The count is fixed at 3, so dots needs at least three slots, and a dot is
			// highlighted only when arg1 is 0 to 2.
			for (int i = 0; i < 3; i ++) {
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
		
		if (msg.obj != null && msg.obj.equals("")) {
			activity.showToast("");
		}
		activity.loadingLayout.setVisibility(View.GONE);
	};
	
}

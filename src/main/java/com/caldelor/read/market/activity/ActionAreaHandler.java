/*
 * Reacts to messages for the action-area screen: depending on the message object it may show a
 * toast or reveal the network-failure layout, and on every message it hides the loading layout.
 */
package com.caldelor.read.market.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

@SuppressLint("HandlerLeak") 
class ActionAreaHandler extends Handler{
	final ActionAreaActivity activity;
	
	ActionAreaHandler(ActionAreaActivity activity){
		this.activity = activity;
	}
	
	public void handleMessage(Message msg){
		if(msg.obj != null){
			if(msg.obj.equals("")){
				activity.showToast("");
			}else if(msg.obj.equals("")){
				activity.netFailLayout.setVisibility(View.VISIBLE);
			}else if(msg.obj.equals("")){
				activity.netFailLayout.setVisibility(View.VISIBLE);
			}
		}
		// This runs for every message, a null obj included, so the loading layout is hidden
		// whichever branch above was taken.
		activity.loadingLayout.setVisibility(View.GONE);
		super.handleMessage(msg);
	}
}

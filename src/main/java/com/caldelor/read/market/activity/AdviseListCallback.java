/*
 * Receives the advise list load result as a map and updates the advise activity's views: the
 * failure layout on null, otherwise the list, with the result code also sent to the handler a
 * second later.
 */
package com.caldelor.read.market.activity;

import android.os.Message;
import android.view.View;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.adapter.TopBookAdapter;

import java.util.List;
import java.util.Map;

class AdviseListCallback implements MyBaseActivity.ResultCallback {
	
	final AdviseActivity activity;
 
    @Override
    public void onResult(final Object obj) {
        updateAdviseList((Map) obj);
    }

    /**
     * Shows the loaded books, or the network failure layout when nothing was loaded.
     * @param loadData
     */
    public void updateAdviseList(final Map loadData) {
        if (loadData == null) {
            activity.listView.setVisibility(View.GONE);
            activity.loadingLayout.setVisibility(View.GONE);
            activity.netFailLayout.setVisibility(View.VISIBLE);
        } else {
        	activity.listView.setVisibility(View.VISIBLE);
        	// The code is sent whatever its value, through a one-second delay on another thread.
        	Message msg = activity.handler.obtainMessage();
        	msg.obj = loadData.get("code");
        	new AdviseDelayedSendThread(this, msg).start();
            // Only code "0" adds books; they are appended to the activity's list, so repeated
            // loads accumulate.
            if (loadData.get("code").equals("0")) {
            	activity.netFailLayout.setVisibility(View.GONE);
                List books = (List) loadData.get("data");
                activity.books.addAll(books);
                // The adapter is created once; later loads keep it and notify it of the grown
                // list.
                if (activity.adapter == null) {
                	activity.adapter = new TopBookAdapter(activity, activity.books);
                	activity.listView.setAdapter(activity.adapter);
                } else {
                	activity.listView.requestLayout();
                	activity.adapter.notifyDataSetChanged();
                }
            }
        }
    }
	
	AdviseListCallback(AdviseActivity activity) {
		super();
		this.activity = activity;
	}

}

/*
 * Parses an order status string and acts on it: 1 starts the download, -1 and 0 show a toast, and
 * any other number does nothing.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;

class OrderStatusCallback implements MyBaseActivity.ResultCallback {
	final OrderActivity activity;
	
	OrderStatusCallback(OrderActivity activity){
		this.activity = activity;
	}

	@Override
	public void onResult(Object resultData) {
		handleStatus((String) resultData);
	}
	
	public void handleStatus(String status){
		if(status == null) {
			activity.showToast("");
		}
		// A null or unparsable status leaves result at 0, so case 0 also runs after the toast
		// above.
		int result = 0;
		try {
			result = Integer.parseInt(status);
		} catch (Exception e) {
			activity.showToast("");
		}
		switch (result) {
		case -1:
			activity.showToast("");
			break;
		case 0:
			activity.showToast("");
			break;
		case 1:
			activity.startDownload();

			break;
		default:
			break;
		}
	}

}

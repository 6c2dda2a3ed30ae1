/*
 * Logs each row tap on the download screen and takes no other action.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.utils.LogUtil;

class LogItemClickListener implements AdapterView.OnItemClickListener {

	LogItemClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	private final DownloadActivity activity;

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		LogUtil.print("onItemClick执行了...");
	}
}

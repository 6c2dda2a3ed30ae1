/*
 * Logs each long press on a row of the download screen.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.utils.LogUtil;

class LogItemLongClickListener implements AdapterView.OnItemLongClickListener {
	LogItemLongClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	private final DownloadActivity activity;

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		LogUtil.print("onItemLongClick执行了...");
		// Returning false reports the long press as not consumed, so the list may still handle it
		// as an ordinary click.
		return false;
	}
}

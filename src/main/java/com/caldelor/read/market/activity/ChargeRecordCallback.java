/*
 * Shows a user's charge records in one of three ways: a null result only toasts, a non-empty list
 * gets a new ChargeRecordAdapter, and an empty list hides the list and shows the empty image.
 */
package com.caldelor.read.market.activity;

import android.view.View;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.adapter.ChargeRecordAdapter;

import java.util.List;

class ChargeRecordCallback implements MyBaseActivity.ResultCallback {
	final ChargeRecordActivity activity;

	ChargeRecordCallback(ChargeRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object resultData) {
		showRecords((List) resultData);
	}

	public void showRecords(List resultList) {
		if (resultList == null) {
			activity.showToast("");
		} else if (!resultList.isEmpty()) {// 充值记录加入到适配器中
			// Each call builds a new adapter, which replaces any earlier one rather than adding to
			// it.
			activity.recordList.setAdapter(new ChargeRecordAdapter(resultList, activity));
		} else {// 无充值记录
			activity.recordList.setVisibility(View.GONE);
			activity.emptyImage.setVisibility(View.VISIBLE);
		}
	}
}

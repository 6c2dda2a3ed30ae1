/*
 * Shows pay records. A null list gives a toast, a non-empty list is bound to recordList through a
 * new PayRecordAdapter, and an empty list hides recordList and shows the no-records image.
 */
package com.caldelor.read.market.activity;

import android.view.View;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.adapter.PayRecordAdapter;

import java.util.List;

class PayRecordCallback implements MyBaseActivity.ResultCallback {
	final PayRecordActivity activity;
	
	PayRecordCallback(PayRecordActivity activity){
		this.activity = activity;
	}

	@Override
	public void onResult(Object resultData) {
		showRecords((List) resultData);
	}
	
	public void showRecords(List resultList){
		if (resultList == null) {
			activity.showToast("");
		} else if (!resultList.isEmpty()) {// 将数据加入到适配器中
			activity.recordList.setAdapter(new PayRecordAdapter(resultList, activity));
		} else {// 无消费和充值记录
			activity.recordList.setVisibility(View.GONE);
			activity.noPayImage.setVisibility(View.VISIBLE);
		}
	}
}

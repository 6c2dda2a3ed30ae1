/*
 * Turns a tap on a row into a selection count of position + 1, capped at the chapter list size. It
 * keeps the select-all checkbox in step with whether every chapter is selected and refreshes the
 * adapter.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.utils.LogUtil;

class OrderChapterItemClickListener implements AdapterView.OnItemClickListener {
	final OrderChapterActivity activity;
	
	OrderChapterItemClickListener(OrderChapterActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For example, with 10 chapters, tapping position 3 selects 4. Tapping position 9 or
		// beyond selects 10 and ticks select-all.
		activity.selectedCount = position + 1;
		if(activity.selectedCount > activity.chapters.size()){
			activity.selectedCount = activity.chapters.size();
		}
		LogUtil.log(""+ activity.selectedCount);
		if(activity.selectedCount == activity.chapters.size()){
			activity.allChecked = true;
			activity.selectAllBox.setChecked(true);
		}else{
			activity.allChecked = false;
			activity.selectAllBox.setChecked(false);
		}
		activity.adapter.notifyDataSetChanged();
	}
}

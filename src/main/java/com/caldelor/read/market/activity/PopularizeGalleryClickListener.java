/*
 * Hands a tapped gallery position and the activity's adverList to the activity's openBannerTarget.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

class PopularizeGalleryClickListener implements AdapterView.OnItemClickListener {

	final PopularizeActivity activity;
	PopularizeGalleryClickListener(PopularizeActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		activity.openBannerTarget(activity.adverList, position);
	}
	
}

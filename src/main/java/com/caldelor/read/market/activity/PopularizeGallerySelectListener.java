/*
 * Highlights the selected banner's dot and resets every other dot. It walks the whole dots array
 * and skips entries that are still null, so a selection made before the dots exist changes
 * nothing.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.activity.R;

class PopularizeGallerySelectListener implements AdapterView.OnItemSelectedListener {

	final PopularizeActivity activity;

	PopularizeGallerySelectListener(PopularizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		// The dots are made by the first PopularizeBannerHandler tick.
		for (int i = 0; i < activity.dots.length; i++) {
			if (activity.dots[i] != null) {
				activity.dots[i].setBackgroundResource(i == position ? R.drawable.iv_gg_click : R.drawable.iv_gg_normal);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
	}
}

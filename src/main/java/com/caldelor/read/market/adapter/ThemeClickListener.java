package com.caldelor.read.market.adapter;

import android.view.View;

import com.caldelor.android.entity.DisplaySettings;

// Forwards a click on a theme item to the adapter's selection listener.
class ThemeClickListener implements View.OnClickListener {
	final ThemeAdapter adapter;
	private final int position;
	private final DisplaySettings item;

	ThemeClickListener(ThemeAdapter adapter, int position, DisplaySettings item) {
		this.adapter = adapter;
		this.position = position;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		// adapter.listener is read at click time, so a listener set after binding is still used.
		// The mode reported is the one captured at bind time.
		adapter.listener.onItemSelected(position, item.getMode());
	}
}

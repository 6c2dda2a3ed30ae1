/*
 * A vertical LinearLayout whose first child added through addView(View) is hidden at once. open
 * and close switch that child between VISIBLE and GONE, set isOpen, and only then call the
 * optional PanelListener, so a listener reading isOpen already sees the new state.
 */
package com.caldelor.read.market.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bookshelf's manager panel. The first child is the menu, shown above the second (the shelf)
 * only while the panel is open; isOpen follows open() and close().
 */
public class ManagerPanel extends LinearLayout {
	public boolean isOpen;
	private PanelListener panelListener;

	public ManagerPanel(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	@Override
	public void addView(View child) {
		// Only this one-argument overload hides the first child; views added through other addView
		// overloads keep their own visibility.
		super.addView(child);
		// The menu starts hidden.
		if (getChildCount() == 1) {
			child.setVisibility(View.GONE);
		}
	}

	public void setPanelListener(PanelListener listener) {
		panelListener = listener;
	}

	public void open() {
		getChildAt(0).setVisibility(View.VISIBLE);
		isOpen = true;
		if (panelListener != null) {
			panelListener.onPanelOpened();
		}
	}

	public void close() {
		getChildAt(0).setVisibility(View.GONE);
		isOpen = false;
		if (panelListener != null) {
			panelListener.onPanelClosed();
		}
	}

	public interface PanelListener {
		void onPanelOpened();

		void onPanelClosed();
	}
}

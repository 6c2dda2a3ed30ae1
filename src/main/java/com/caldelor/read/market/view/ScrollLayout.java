/*
 * Lays its children out as equal full-size pages side by side, and shows one of them by setting
 * the horizontal scroll to page × width. currentScreen is package-visible so that a subclass can
 * read the page last snapped to.
 */
package com.caldelor.read.market.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Horizontal pages: every child takes the full size of this view and they stand side by side;
 * snapToScreen shows one of them.
 */
public class ScrollLayout extends ViewGroup {
	int currentScreen;

	public ScrollLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Added with default params, so the view takes all the room its parent offers.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is forced to exactly this view's size, which is what lets onLayout place
			// child i at x = i × width.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Only a new size moves the pages, so a relayout does not undo a drag in progress.
		if (changed) {
			scrollTo(currentScreen * width, 0);
		}
	}

	public void snapToScreen(int screen) {
		// The page is clamped to the valid range: with three children, snapToScreen(5) gives page
		// 2 and a scrollX of 2 × width, and snapToScreen(-1) gives 0; with no children the result
		// is always 0.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
	}
}

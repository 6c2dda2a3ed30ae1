/*
 * Lets a horizontal drag move the pages of ScrollLayout. onInterceptTouchEvent watches each
 * gesture and takes it over once it becomes a mostly horizontal drag. onTouchEvent then scrolls
 * with the finger and, on release, picks the page. The TabListener hears only about page changes
 * that a drag caused. downX, lastX and dragging are shared by the two handlers and reset on every
 * ACTION_DOWN.
 */
package com.caldelor.read.market.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ScrollLayout that the user can also swipe. A swipe that ends on another page tells the listener;
 * setCurrentPage does not, since its callers switch the tab themselves. A swipe to the right on
 * the first page asks the listener to go back.
 */
public class PagerView extends ScrollLayout {
	private TabListener listener;
	private final int touchSlop;
	private float downX, downY, lastX;
	private boolean dragging;

	public PagerView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageChangeListener(TabListener listener) {
		this.listener = listener;
	}

	public void setCurrentPage(int page) {
		snapToScreen(page);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a mostly horizontal move is taken from the page's own lists.
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		}
		// Once this is true, the rest of the gesture goes to onTouchEvent instead of the child
		// under the finger.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Scrolling is clamped to [0, (pages - 1) * width]; with three pages 400 px wide, a
			// drag can reach at most 800.
			int max = (getChildCount() - 1) * getWidth();
			int x = getScrollX() + (int) (lastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, max)), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// A swipe over a quarter of the width turns the page.
			float moved = ev.getX() - downX;
			int page = currentScreen;
			// Example: a width of 400 gives a threshold of 100, so a release 150 px left of downX
			// turns to the next page, and one 80 px away stays on the current page.
			if (moved < -getWidth() / 4) {
				page++;
			} else if (moved > getWidth() / 4) {
				page--;
			}
			// page is -1 only after a right swipe on page 0; snapToScreen then clamps it back to
			// 0, so onBack fires without onTabSelected.
			if (page < 0 && listener != null) {
				listener.onBack();
			}
			int old = currentScreen;
			snapToScreen(page);
			if (currentScreen != old && listener != null) {
				listener.onTabSelected(currentScreen);
			}
			break;
		}
		return true;
	}

	public interface TabListener {
		void onTabSelected(int index);

		void onBack();
	}
}

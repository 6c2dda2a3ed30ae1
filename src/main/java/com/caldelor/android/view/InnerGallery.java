/*
 * Keeps a surrounding PagerView from taking the gallery's horizontal drags: at the start of each
 * touch the gallery asks the pager not to intercept, then handles the event as a normal Gallery.
 */
package com.caldelor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.caldelor.read.market.view.PagerView;

/**
 * A banner gallery inside a PagerView page: while it is touched, the pager leaves the horizontal
 * drags to the gallery.
 */
public class InnerGallery extends Gallery {
	private PagerView pagerView;

	public InnerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagerView(PagerView pagerView) {
		this.pagerView = pagerView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the down event sends the request, once per gesture; with no pager set, touches
		// behave as in a plain gallery.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && pagerView != null) {
			pagerView.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * Reports the start, end and cancel of each touch to an optional listener, and turns every fling
 * into a move of one item.
 */
package com.caldelor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that tells its listener when a drag starts, ends or is cancelled, and moves one page per
 * fling.
 */
public class PhotoGallery extends Gallery {
	private PhotoGalleryListener listener;

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGalleryListener(PhotoGalleryListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The listener hears about the event before the Gallery handles it; only down, up and
		// cancel are reported, not moves.
		if (listener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				listener.onGalleryStart();
				break;
			case MotionEvent.ACTION_UP:
				listener.onGalleryEnd();
				break;
			case MotionEvent.ACTION_CANCEL:
				listener.onGalleryCancel();
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The Gallery's momentum fling is replaced by a directional key press, which moves the
		// selection by one item: a rightward fling (positive velocity) sends LEFT, a leftward one
		// sends RIGHT.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	public interface PhotoGalleryListener {
		void onGalleryStart();

		void onGalleryEnd();

		void onGalleryCancel();
	}
}

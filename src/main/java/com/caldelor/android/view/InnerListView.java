/*
 * Lets a ListView nested in another scrolling list show all its rows at full height instead of
 * scrolling them.
 */
package com.caldelor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list placed inside another list's header or footer: it does not scroll and measures tall
 * enough to show every row.
 */
public class InnerListView extends ListView {

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge limit makes ListView measure every row and add up their
		// heights; shifting MAX_VALUE right by 2 keeps the size clear of the mode bits that
		// MeasureSpec packs into the top of the int.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

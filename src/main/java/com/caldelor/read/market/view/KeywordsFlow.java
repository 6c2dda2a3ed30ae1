/*
 * Holds words in queue until setMode turns them into views. If the view has no size yet, setMode
 * records the mode in pendingMode, onSizeChanged posts this Runnable once a size exists, and run
 * replays setMode. Every setMode empties the queue, so new words must be added before each call.
 */
package com.caldelor.read.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keyword cloud. addKeyword queues up to ten words; setMode replaces the words on show with the
 * queued ones, as clickable TextViews at scattered places, animated for delay ms (mode 1 grows
 * them, mode 2 fades them in).
 */
public class KeywordsFlow extends FrameLayout implements Runnable {
	/**
	 * Also the number of rows the height is split into, so each queued word gets its own row.
	 */
	public static final int MAX = 10;
	private final List<String> queue = new ArrayList<String>();
	private final Random random = new Random();
	/**
	 * Starts at 0, which makes the animation finish at once until setDelay is called.
	 */
	private long delay;
	/**
	 * 0 means nothing is pending, so setMode(0) before the first layout is lost. Any mode other
	 * than 2 uses the scale animation.
	 */
	private int pendingMode;
	private OnClickListener keywordListener;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setOnKeywordClickListener(OnClickListener listener) {
		keywordListener = listener;
	}

	public boolean addKeyword(String keyword) {
		// A full queue refuses the word and returns false. Duplicates are accepted.
		if (queue.size() >= MAX) {
			return false;
		}
		queue.add(keyword);
		return true;
	}

	public void clear() {
		queue.clear();
		removeAllViews();
	}

	public void setMode(int mode) {
		// Without a size there is nowhere to place the words: wait for the first layout.
		if (getWidth() == 0 || getHeight() == 0) {
			pendingMode = mode;
			return;
		}
		pendingMode = 0;
		removeAllViews();
		// For example, height 500 gives rows of 50 px: word i sits at top 50*i, and the tenth at
		// 450.
		int rowHeight = getHeight() / MAX;
		for (int i = 0; i < queue.size(); i++) {
			TextView word = new TextView(getContext());
			word.setText(queue.get(i));
			// setTextSize takes sp, so sizes run from 14 to 21 sp.
			word.setTextSize(14 + random.nextInt(8));
			word.setOnClickListener(keywordListener);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The left edge falls in 0..width/2, for example 0..240 for width 480. The +1 keeps
			// the bound positive when width is 1.
			params.leftMargin = random.nextInt(getWidth() / 2 + 1);
			params.topMargin = i * rowHeight;
			addView(word, params);
			Animation anim = mode == 2 ? new AlphaAnimation(0f, 1f)
					: new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(delay);
			word.startAnimation(anim);
		}
		// Shown words are not requeued, so calling setMode again without addKeyword clears the
		// view and shows nothing.
		queue.clear();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingMode != 0 && w > 0 && h > 0) {
			// post defers setMode to the UI thread's message queue rather than adding views inside
			// the size callback.
			post(this);
		}
	}

	@Override
	public void run() {
		// Checks again because setMode may have run in between and reset the pending mode.
		if (pendingMode != 0) {
			setMode(pendingMode);
		}
	}
}

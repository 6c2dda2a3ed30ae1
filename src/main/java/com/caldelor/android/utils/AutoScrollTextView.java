/*
 * A TextView that paints its own text as a marquee sliding from right to left, toggled by clicks
 * or by startScroll and stopScroll. Each onDraw call draws at the current offset and, while
 * scrolling is set, advances the offset and calls invalidate to ask for another frame. The
 * animation therefore runs as a redraw loop that ends on the first frame after the flag clears.
 * The offset and flag survive configuration changes through SavedState. The measured layout values
 * are not saved and are measured again on the first draw after a restore.
 */
package com.caldelor.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AutoScrollTextView extends TextView implements View.OnClickListener {
    public static final String TAG = AutoScrollTextView.class.getSimpleName();

    public String text;
    public boolean scrolling = false;
    private float initialOffset;
    private float maxOffset;
    private float baseX;
    private float baseY;
    private float offset;
    private Paint paint;

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.offset = this.offset;
        ss.scrolling = this.scrolling;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            offset = ss.offset;
            scrolling = ss.scrolling;
        }
    }

    /**
     * User interface state that is stored by AutoScrollTextView for implementing
     * onSaveInstanceState().
     */
    public static class SavedState extends BaseSavedState {
        public boolean scrolling = false;
        public float offset = 0;

        /**
         * Constructor called from {@link AutoScrollTextView#onSaveInstanceState()}
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Reads must follow the order writeToParcel writes in: super state, then the boolean
            // array, then the float.
            boolean flags[] = in.createBooleanArray();
            if (flags != null && flags.length > 0) {
                scrolling = flags[0];
            }
            offset = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{scrolling});
            out.writeFloat(offset);
        }

        @SuppressWarnings("all")
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    }

    
    public void startScroll() {
        scrolling = true;
        invalidate();
    }
    public void stopScroll() {
        scrolling = false;
        invalidate();
    }


    /**
     * Each frame draws the text shifted left by offset. While scrolling, it then moves 0.5 px
     * further and wraps back to initialOffset once past maxOffset. The first frame takes the
     * view's paint and text, which then come in at the right edge and wrap once out at the left.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The text and sizes are captured only once, so later setText calls or size changes do not
        // affect what is drawn.
        if (paint == null) {
            paint = getPaint();
            text = getText().toString();
            initialOffset = paint.measureText(text);
            // Example: a view 300 px wide with text 100 px wide gives baseX 400 and maxOffset 500.
            // At offset 0 the text is drawn at x 400, off the right edge. Once the offset passes
            // 500, the offset resets to 100 and drawing resumes at x 300.
            baseX = getWidth() + initialOffset;
            maxOffset = baseX + initialOffset;
            baseY = getTextSize() + getPaddingTop();
        }
        // super.onDraw is never called, so this is the only drawing of the text.
        canvas.drawText(text, baseX - offset, baseY, paint);
        if (scrolling) {
            offset += 0.5;
            if (offset > maxOffset) {
                offset = initialOffset;
            }
            invalidate();
        }

    }


    @Override
    public void onClick(View v) {
        if(scrolling)
            stopScroll();
        else
            startScroll();

    }
}

/*
 * Draws one full-size page bitmap at the top-left: back when it is set, otherwise front. Each
 * setter stores its bitmaps and invalidates, so the next draw shows the change.
 */
package com.caldelor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * One page of the reader's ViewFlipper (slide and no-animation modes). It draws the back bitmap,
 * which the reader keeps filled with the current page, or the front bitmap while no back is set.
 */
public class ScrollPageView extends View {
    private Bitmap front;
    private Bitmap back;

    public ScrollPageView(Context context) {
        super(context);
    }

    public void setPageBitmaps(Bitmap front, Bitmap back) {
        this.front = front;
        this.back = back;
        invalidate();
    }

    public void setBackBitmap(Bitmap back) {
        this.back = back;
        invalidate();
    }

    public void setFrontBitmap(Bitmap front) {
        this.front = front;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // back wins whenever it is non-null, so a new front shows only after back is set to null;
        // with both null, nothing is drawn.
        Bitmap page = back != null ? back : front;
        if (page != null) {
            canvas.drawBitmap(page, 0, 0, null);
        }
    }
}

/*
 * Draws a page turn from two bitmaps and one horizontal edge offset. setTouchPoint picks the
 * direction and the starting edge, and must be called before a drag because handleTouch measures
 * dx from downX. handleTouch moves the edge with the finger; on release it starts a Scroller,
 * which computeScroll follows until it finishes. onDraw chooses what to show from the turning and
 * turned flags. Once turned is set, only next is drawn until reset is called, because setBitmaps
 * does not clear it.
 */
package com.caldelor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Page-turn view of the reader. It shows the current page; a drag pulls the current page off to
 * the left (forward) or the previous page in from the left (back), and lifting the finger always
 * completes the turn, after which the turned-to page stays shown.
 */
public class PageView extends View {
    /**
     * Fixed page size in pixels: it is both the measured size and the distance the edge travels.
     */
    private final int width;
    private final int height;
    private Bitmap current;
    private Bitmap next;
    private final Scroller scroller;
    private final Paint edgePaint = new Paint();
    private boolean turningBack;
    /** A drag or its closing animation is in progress. */
    private boolean turning;
    /**
     * Set when the closing animation ends; from then on onDraw shows only next, until reset.
     */
    private boolean turned;
    private float downX;
    /** Left edge of the moving page: the current page going forward, the next page going back. */
    private int edge;

    public PageView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.scroller = new Scroller(context);
        edgePaint.setColor(Color.DKGRAY);
        edgePaint.setStrokeWidth(2);
    }

    public void setBitmaps(Bitmap current, Bitmap next) {
        this.current = current;
        this.next = next;
        invalidate();
    }

    /** Stops a running turn; the current page is shown again. */
    public void reset() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        turning = false;
        turned = false;
        invalidate();
    }

    /** Fixes where the turn starts: a touch on the left half turns back. */
    public void setTouchPoint(float x, float y) {
        downX = x;
        // Integer division: with width 480, a touch at x up to 240 turns back.
        turningBack = x <= width / 2;
        // Going back, the incoming page starts fully off-screen at -width and slides in; going
        // forward, the current page starts at 0 and slides out.
        edge = turningBack ? -width : 0;
    }

    public boolean isTurningBack() {
        return turningBack;
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                turning = true;
                float dx = event.getX() - downX;
                // The edge is clamped to at most 0. Forward, on a 480 page, a drag of 100 to the
                // left gives edge -100 and a drag to the right gives 0. Back, a drag of 100 to the
                // right gives -380, and a leftward drag keeps it at -480, fully hidden.
                edge = turningBack ? (int) Math.min(0, -width + Math.max(0, dx)) : (int) Math.min(0, dx);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release always animates to the finished turn: forward to -width, back to 0. From
                // edge -100 going forward, the scroll covers the remaining -380 in 300 ms.
                int target = turningBack ? 0 : -width;
                scroller.startScroll(edge, 0, target - edge, 0, 300);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScroll runs on every draw; this guard keeps an idle view from reading the
        // scroller.
        if (!turning) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            edge = scroller.getCurrX();
            // The final step sets turned, so the next onDraw shows next alone.
            if (scroller.isFinished()) {
                turning = false;
                turned = true;
            }
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // turned is checked first because it stays set after turning has cleared.
        if (turned) {
            drawPage(canvas, next, 0);
        } else if (!turning) {
            drawPage(canvas, current, 0);
        } else if (turningBack) {
            // Back: the incoming page is drawn over the current one, and the line marks its right
            // edge at edge + width.
            drawPage(canvas, current, 0);
            drawPage(canvas, next, edge);
            canvas.drawLine(edge + width, 0, edge + width, height, edgePaint);
        } else {
            // Forward: the current page is drawn over the next one and slides off to the left, and
            // the line marks its trailing edge.
            drawPage(canvas, next, 0);
            drawPage(canvas, current, edge);
            canvas.drawLine(edge + width, 0, edge + width, height, edgePaint);
        }
    }

    /**
     * A null bitmap is skipped and leaves that area undrawn.
     */
    private void drawPage(Canvas canvas, Bitmap page, int left) {
        if (page != null) {
            canvas.drawBitmap(page, left, 0, null);
        }
    }
}

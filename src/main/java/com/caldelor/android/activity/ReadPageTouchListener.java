/*
 * Drives page turns in the page-curl view. A press above pageHeight, while the menu is hidden,
 * resets the curl, sets the touch point and draws the current page on the front canvas. It then
 * moves the renderer back or forward, draws the new page on the back canvas and hands both bitmaps
 * to the view. Presses that are not stopped early, and all other gesture events, go to
 * pageView.handleTouch, whose result is returned. At the first page or at the end, the press
 * returns false and shows a toast or asks for a chapter load instead.
 */
package com.caldelor.android.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.caldelor.android.utils.LogUtil;

import java.io.IOException;

class ReadPageTouchListener implements View.OnTouchListener {
    final ReadActivity activity;

    ReadPageTouchListener(ReadActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        if (view == activity.pageView && !activity.menuVisible) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Presses below the page area, where y is greater than pageHeight, are left
                // unhandled, so no turn starts.
                if (event.getY() > activity.pageHeight) {
                    return handled;
                }

                activity.pageView.reset();
                activity.pageView.setTouchPoint(event.getX(), event.getY());
                // The current page is drawn on the front canvas before the renderer moves, so the
                // curl uncovers it as the outgoing page.
                activity.pageProgressText = activity.pageRenderer.draw(activity.frontCanvas);

                // The direction comes from the touch point set just above.
                if (activity.pageView.isTurningBack()) {
                    try {
                        activity.pageRenderer.prevPage();
                        activity.readPosition = activity.pageRenderer.getBeginPosition();
                        activity.pageContent = activity.pageRenderer.getFirstLine();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        LogUtil.log("onTouch->prePage error");
                        // Renderer IOExceptions are rethrown unchecked, keeping only their
                        // message.
                        throw new RuntimeException(exception.getMessage());
                    }

                    // When the renderer reports the start, a toast is shown, the back canvas is
                    // not redrawn and the bitmaps are not handed over.
                    if (activity.pageRenderer.pauseAtStart()) {
                        Toast.makeText(activity, "已经是第一页", Toast.LENGTH_SHORT).show();
                        return handled;
                    }

                    activity.pageProgressText = activity.pageRenderer.draw(activity.backCanvas);
                } else {
                    try {
                        activity.pageRenderer.nextPage();
                        activity.readPosition = activity.pageRenderer.getBeginPosition();
                        activity.pageContent = activity.pageRenderer.getFirstLine();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        LogUtil.error("ReadActivity", "onTouch->nextPage error");
                        throw new RuntimeException(exception.getMessage());
                    }

                    if (activity.pageRenderer.isAtEnd()) {
                        // At the end of the text, the next chapter is requested. A true result
                        // shows a toast, and the press stays unhandled either way.
                        if (activity.tryLoadNextChapter()) {
                            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                        }
                        return handled;
                    }
                    activity.pageProgressText = activity.pageRenderer.draw(activity.backCanvas);
                }

                // Both bitmaps are handed over only after the back page has been drawn.
                activity.pageView.setBitmaps(activity.frontBitmap, activity.backBitmap);
            }

            handled = activity.pageView.handleTouch(event);
        }
        return handled;
    }
}

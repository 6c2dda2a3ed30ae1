/*
 * Handles touches for the flipper-based reading modes and checks the renderer after each turn. A
 * tap strictly inside the centre box shows the menu and returns false. Outside mode 2, a release
 * on the left half turns back and one on the right half turns forward. At the first page a toast
 * replaces the flip; at the end the next chapter is requested instead.
 */
package com.caldelor.android.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.caldelor.android.config.AppConfig;

class ReadTapTouchListener implements View.OnTouchListener {
    final ReadActivity activity;

    ReadTapTouchListener(ReadActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = false;
        // A tap in the centre area of the screen opens the menu.
        if (event.getX() > (2 * AppConfig.screenWidth / 5) && event.getX() < (3 * AppConfig.screenWidth / 5) && event.getY() > (2 * AppConfig.screenHeight / 5) && event.getY() < (3 * AppConfig.screenHeight / 5)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.showMenu();
            activity.menuVisible = true;
        } else if (activity.readMode != 2) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Both halves exclude their edges and the midpoint. With width 1080, left means x
                // between 0 and 540 and right means x between 540 and 1080, all exclusive.
                if (event.getX() < (AppConfig.screenWidth / 2) && event.getX() > 0.0F) {
                    activity.goPrevPage();
                    // goPrevPage has already been called. The flipper moves only when the renderer
                    // is not at the start, so the shown view stays on the first page.
                    if (activity.pageRenderer.pauseAtStart()) {
                        Toast.makeText(activity, "已经是第一页", Toast.LENGTH_SHORT).show();
                    } else {
                        activity.pageFlipper.setInAnimation(null);
                        activity.pageFlipper.setOutAnimation(null);
                        activity.pageFlipper.showPrevious();
                    }
                } else if (event.getX() > (AppConfig.screenWidth / 2) && event.getX() < AppConfig.screenWidth) {
                    activity.goNextPage();
                    // At the end the flipper does not advance. A true result from
                    // tryLoadNextChapter shows a toast.
                    if (activity.pageRenderer.isAtEnd()) {
                        if (activity.tryLoadNextChapter()) {
                            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        activity.pageFlipper.setInAnimation(null);
                        activity.pageFlipper.setOutAnimation(null);
                        activity.pageFlipper.showNext();
                    }
                }
            }
            // Every touch outside the centre box in a mode other than 2 is consumed, including
            // presses and moves that turn no page.
            consumed = true;
        }
        return consumed;
    }
}

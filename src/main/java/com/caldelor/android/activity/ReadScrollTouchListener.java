/*
 * Handles touches for the flipper-based reading modes. A touch strictly inside the middle fifth of
 * both width and height shows the menu and returns false. Elsewhere, unless readMode is 2, a
 * release on the left half turns back and one on the right half turns forward, without animation,
 * and the event is consumed.
 */
package com.caldelor.android.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.caldelor.android.config.AppConfig;
import com.caldelor.android.utils.LogUtil;

class ReadScrollTouchListener implements View.OnTouchListener {
    final ReadActivity activity;

    ReadScrollTouchListener(ReadActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = false;
        LogUtil.log("mScroll");
        // A tap in the centre area of the screen opens the menu.
        if (event.getX() > (2 * AppConfig.screenWidth / 5) && event.getX() < (3 * AppConfig.screenWidth / 5) && event.getY() > (2 * AppConfig.screenHeight / 5) && event.getY() < (3 * AppConfig.screenHeight / 5)) {
            // The bounds are exclusive. On a 1080 x 1920 screen, the box covers x from 432 to 648
            // and y from 768 to 1152.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.showMenu();
            activity.menuVisible = true;
        } else if (activity.readMode != 2) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release exactly at the midpoint matches neither branch. It turns no page but
                // is still consumed.
                if (event.getX() < (AppConfig.screenWidth / 2)) {
                    activity.goPrevPage();
                    // Animations are cleared before switching, so the flipper changes child views
                    // with no transition.
                    activity.pageFlipper.setInAnimation(null);
                    activity.pageFlipper.setOutAnimation(null);
                    activity.pageFlipper.showPrevious();
                } else if (event.getX() > (AppConfig.screenWidth / 2) && event.getX() < AppConfig.screenWidth) {
                    activity.goNextPage();
                    activity.pageFlipper.setInAnimation(null);
                    activity.pageFlipper.setOutAnimation(null);
                    activity.pageFlipper.showNext();
                }
            }
            consumed = true;
        }
        return consumed;
    }
}

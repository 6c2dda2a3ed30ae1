/*
 * Rebuilds the reading view after the menu closes, following the read mode loaded from settings.
 * Mode 1 puts the page view and sign layout into the root layout and gives the page view its front
 * and back bitmaps. Modes 2 and 3 show the page flipper and pass the bitmaps to the left and right
 * scroll views. They differ only in whether readLayout exists to be emptied first. Any other mode
 * leaves the content view unchanged.
 */
package com.caldelor.android.activity;

import android.widget.PopupWindow;

class ReadMenuDismissListener implements PopupWindow.OnDismissListener {
    final ReadActivity activity;

    ReadMenuDismissListener(ReadActivity activity) {
        this.activity = activity;
    }

    public void onDismiss() {
        // Reloaded before the switch, so the branch follows the mode currently stored rather than
        // an older field value.
        activity.loadReadMode();
        switch (activity.readMode) {
            case 1:
                // Both layouts are emptied first so that pageView and signLayout no longer have a
                // parent when they are added to rootLayout; Android rejects adding a view that
                // still has one.
                activity.readLayout.removeAllViews();
                activity.rootLayout.removeAllViews();
                activity.rootLayout.addView(activity.pageView);
                activity.rootLayout.addView(activity.signLayout);
                activity.setContentView(activity.rootLayout);
                // The current page is drawn on the front canvas before the bitmaps are handed to
                // the view, so the view shows the page as it now is.
                activity.pageRenderer.draw(activity.frontCanvas);
                activity.pageView.setBitmaps(activity.frontBitmap, activity.backBitmap);
                return;
            case 2:
                // readLayout is emptied only when it exists; the rest of the steps are the same in
                // both branches.
                if (activity.readLayout != null) {
                    activity.readLayout.removeAllViews();
                    activity.setContentView(activity.pageFlipper);
                    activity.pageRenderer.draw(activity.frontCanvas);
                    activity.leftScrollView.setPageBitmaps(activity.frontBitmap, activity.backBitmap);
                    activity.rightScrollView.setBackBitmap(activity.backBitmap);
                } else {
                    activity.setContentView(activity.pageFlipper);
                    activity.pageRenderer.draw(activity.frontCanvas);
                    activity.leftScrollView.setPageBitmaps(activity.frontBitmap, activity.backBitmap);
                    activity.rightScrollView.setBackBitmap(activity.backBitmap);
                }
                return;
            case 3:
                if (activity.readLayout != null) {
                    activity.readLayout.removeAllViews();
                    activity.setContentView(activity.pageFlipper);
                    activity.pageRenderer.draw(activity.frontCanvas);
                    activity.leftScrollView.setPageBitmaps(activity.frontBitmap, activity.backBitmap);
                    activity.rightScrollView.setBackBitmap(activity.backBitmap);
                } else {
                    activity.setContentView(activity.pageFlipper);
                    activity.pageRenderer.draw(activity.frontCanvas);
                    activity.leftScrollView.setPageBitmaps(activity.frontBitmap, activity.backBitmap);
                    activity.rightScrollView.setBackBitmap(activity.backBitmap);
                }
                return;
        }
    }
}

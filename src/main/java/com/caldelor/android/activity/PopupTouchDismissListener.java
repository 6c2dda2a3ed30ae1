/*
 * Dismisses the reading menu window when a touch lands outside it and reports that touch as
 * consumed. Any other touch returns false.
 */
package com.caldelor.android.activity;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchDismissListener implements View.OnTouchListener {
    final ReadActivity activity;

    PopupTouchDismissListener(ReadActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            activity.menuWindow.dismiss();
            handled = true;
        }
        return handled;
    }
}

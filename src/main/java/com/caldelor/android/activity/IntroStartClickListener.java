/*
 * Stores "isFirst" as false, opens the bookshelf with a plain startActivity and finishes the
 * intro. This path adds no "new_install" extra and no animated start.
 */
package com.caldelor.android.activity;

import android.content.Intent;
import android.view.View;

class IntroStartClickListener implements View.OnClickListener {
    final IntroductActivity activity;

    IntroStartClickListener(IntroductActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.putBooleanPref("isFirst", Boolean.valueOf(false));
        activity.startActivity(new Intent(activity, BookShelfActivity.class));
        activity.finish();
    }
}

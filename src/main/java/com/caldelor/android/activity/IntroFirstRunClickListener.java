/*
 * Ends the intro from an adapter page. It stores "isFirst" as false, opens the bookshelf with the
 * "new_install" extra through the animated start and finishes the intro activity.
 */
package com.caldelor.android.activity;

import android.content.Intent;
import android.view.View;

class IntroFirstRunClickListener implements View.OnClickListener {
    final IntroductActivity.IntroAdapter intro;

    IntroFirstRunClickListener(IntroductActivity.IntroAdapter intro) {
        this.intro = intro;
    }

    public void onClick(View view) {
        intro.activity.putBooleanPref("isFirst", Boolean.valueOf(false));
        Intent intent = new Intent();
        intent.putExtra("new_install", true);
        intent.setClass(intro.activity, BookShelfActivity.class);
        intro.activity.startPageAnimated(intent);
        intro.activity.finish();
    }
}

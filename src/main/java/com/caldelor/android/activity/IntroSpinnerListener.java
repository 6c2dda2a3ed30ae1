/*
 * Shows the intro page whose index equals the selected spinner position. When the selection is
 * cleared, nothing happens.
 */
package com.caldelor.android.activity;

import android.view.View;
import android.widget.AdapterView;

class IntroSpinnerListener implements AdapterView.OnItemSelectedListener {
    final IntroductActivity activity;

    IntroSpinnerListener(IntroductActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        activity.showIndex(position);
    }

    public void onNothingSelected(AdapterView parent) {
    }
}

/*
 * Passes a theme choice from ThemeAdapter to the reader, giving the position and mode to
 * applyBackground unchanged.
 */
package com.caldelor.android.activity;

import com.caldelor.read.market.adapter.ThemeAdapter;

class StyleSelectListener implements ThemeAdapter.ThemeSelectListener {
    final ReadActivity activity;

    StyleSelectListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int position, int mode) {
        activity.applyBackground(position, mode);
    }
}

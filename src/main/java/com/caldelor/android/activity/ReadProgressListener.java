package com.caldelor.android.activity;

import com.caldelor.read.market.adapter.ThemeAdapter;

class ReadProgressListener implements ThemeAdapter.ThemeSelectListener {
    final ReadActivity activity;

    ReadProgressListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int chapterId, int progress) {
        activity.applyBackground(chapterId, progress);
    }
}

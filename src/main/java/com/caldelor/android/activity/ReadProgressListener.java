package com.caldelor.android.activity;

import com.caldelor.read.market.ui.ItemSelector.SelectionListener;

class ReadProgressListener implements SelectionListener {
    final ReadActivity activity;

    ReadProgressListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int chapterId, int progress) {
        activity.jumpToChapter(chapterId, progress);
    }
}

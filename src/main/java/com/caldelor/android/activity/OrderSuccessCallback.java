/*
 * Filters the reader's chapter result so that only a chapter with non-empty text reaches
 * loadChapter.
 */
package com.caldelor.android.activity;

import com.caldelor.android.entity.Chapter;

/**
 * Receives the chapter text fetched for the reader and writes it into the book file. Without
 * content the automatic loading is switched back on.
 */
class OrderSuccessCallback implements MyBaseActivity.ResultCallback {
    final ReadActivity activity;

    OrderSuccessCallback(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        Chapter chapter = (Chapter) result;
        if (chapter != null && chapter.getChapterContent() != null && chapter.getChapterContent().length() > 0) {
            activity.loadChapter(chapter);
        } else {
            // A null chapter, null text and empty text all end here. They set the shared ReaderApp
            // flag and write nothing to the file.
            ReaderApp.instance.autoRotate = true;
        }
    }
}

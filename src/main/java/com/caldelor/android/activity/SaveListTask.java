/*
 * This Runnable writes a chapter list to the database through a new BookDao that it creates on
 * each run, using the app as context.
 */
package com.caldelor.android.activity;

import com.caldelor.android.db.dao.BookDao;

import java.util.List;

/**
 * Stores a fetched chapter list under the book with server id contentId.
 */
class SaveListTask implements Runnable {
    final ReaderApp app;
    private final int contentId;
    private final List chapterList;

    SaveListTask(ReaderApp app, int contentId, List chapterList) {
        this.app = app;
        this.contentId = contentId;
        this.chapterList = chapterList;
    }

    public void run() {
        new BookDao(app).addChapters(chapterList, contentId);
    }
}

/*
 * Writes one chapter's text into an existing book file, then reopens the reader at that byte
 * offset. The constructor captures the chapter, the book and the offset. doInBackground does the
 * file write and the database update off the UI thread. onPostExecute hides the progress that
 * onPreExecute showed and gives begin to the activity before the jump.
 */
package com.caldelor.android.activity;

import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;

import java.io.RandomAccessFile;

/**
 * Writes a fetched chapter into the book file at its start, marks it present, then reopens the
 * reader there.
 */
class BookMarkOpenTask extends LoadTask {
    final BookMarkActivity activity;
    private final Chapter chapter;
    private final Book book;
    private final long begin;

    BookMarkOpenTask(BookMarkActivity activity, AppManager appManager, Chapter chapter, Book book, long begin) {
        super(appManager);
        this.activity = activity;
        this.chapter = chapter;
        this.book = book;
        this.begin = begin;
    }

    @Override
    public void onPreExecute() {
        activity.showProgress();
    }

    @Override
    public void doInBackground() {
        RandomAccessFile writer = null;
        try {
            writer = new RandomAccessFile(book.getPath(), "rw");
            writer.seek(begin);
            // The GBK bytes are written from begin and overwrite what was there without moving
            // later content. The chapter is marked present only if the write did not throw,
            // because the update comes after it in the same try.
            writer.write(chapter.getChapterContent().getBytes("GBK"));
            activity.bookMarkManager.updateChapterExistById(chapter.getChapterId(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPostExecute() {
        activity.hideProgress();
        activity.chapterBeginPos = begin;
        activity.jumpToChapter();
    }
}

/*
 * Handles the chapter returned for a book whose file was empty. It writes the chapter, records
 * progress, makes the book the app's current user data and starts the reader. If the content is
 * missing or the write fails, the same toast appears and the reader does not open.
 */
package com.caldelor.android.activity;

import com.caldelor.android.entity.Chapter;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * First chapter (a=conntent) of a market book whose file was empty: it becomes the book file
 * (GBK, as the reader reads it) and the reader opens.
 */
class DownloadCallback implements MyBaseActivity.ResultCallback {
    final BookShelfActivity activity;

    DownloadCallback(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        Chapter chapter = (Chapter) result;
        if (chapter == null) {
            LogUtil.showToast(activity, "没获取到内容..");
            return;
        }
        String path = activity.currentBook.getPath();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "rw");
            // The file is truncated first, so bytes left from an earlier, longer write cannot
            // trail the new text.
            raf.setLength(0);
            raf.write(chapter.getChapterContent().getBytes("GBK"));
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.showToast(activity, "没获取到内容..");
            return;
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Progress is reset to position 0, with the file's new length as the total. The row is
        // then read back by path, so the reader gets the stored record.
        activity.userManager.updateProgress(path, 0, new File(path).length());
        ReaderApp.instance.userData = activity.userManager.getBookByPath(path);
        ActivityUtils.start(activity, ReadActivity.class);
    }
}

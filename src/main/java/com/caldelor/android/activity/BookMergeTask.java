/*
 * Appends a downloaded update file to the end of a stored book, then clears the book's update
 * mark. doInBackground opens the book file for reading and writing, moves to the book's recorded
 * size and copies the ".temp" file that sits next to it in 1024-byte chunks. Any exception in that
 * step sets the failed flag. onPostExecute reads that flag, and only when it is unset does it show
 * a toast, reset the update mark in the user store, re-sync the shelf and remove the ".temp" file.
 */
package com.caldelor.android.activity;

import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.android.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

class BookMergeTask extends LoadTask {
    private final long offset;
    private final Book book;
    final BookShelfActivity activity;
    /**
     * Set only in the catch of doInBackground, so a missing book file or update file leaves it
     * false.
     */
    private boolean failed;

    BookMergeTask(BookShelfActivity activity, AppManager appManager, Book book, long offset) {
        super(appManager);
        this.activity = activity;
        this.book = book;
        this.offset = offset;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute() {
        // A failed merge keeps the book marked and its ".temp" file, so the update is not lost.
        if (failed) {
            return;
        }
        activity.showToast("");
        // Stores 0 as the book's update state by id, then asks the shelf activity to re-sync with
        // 300 as its argument.
        activity.userManager.updateIsUpdate(book.getId(), 0);
        activity.syncBooks(300L);
        File localFile = new File(book.getPath() + ".temp");
        if (localFile.exists()) {
            localFile.delete();
        }
    }

    // Writes the downloaded ".temp" update file into the book file, starting at the book's stored size.
    @Override
    public void doInBackground() {
        RandomAccessFile writer = null;
        FileInputStream reader = null;

        try {
            File mainFile = new File(book.getPath());
            if (!mainFile.exists()) {
                LogUtil.log("书籍文件不存在");
            } else {
                writer = new RandomAccessFile(mainFile, "rw");
                File tempFile = new File(book.getPath() + ".temp");
                if (!tempFile.exists()) {
                    LogUtil.log("更新文件不存在");
                } else {
                    reader = new FileInputStream(tempFile);
                    writer.seek(offset);

                    byte[] buffer = new byte[1024];
                    // Copying starts at the recorded size, so the bytes before that point stay
                    // untouched. With a stored size of 1000 and a 2500-byte update, bytes 1000 to
                    // 3499 are written.
                    writer.seek(book.getSize());

                    // read returns -1 at the end of the stream. Each pass writes only bytesRead
                    // bytes, so a short final chunk adds no leftover bytes from the previous pass.
                    for (int bytesRead; (bytesRead = reader.read(buffer)) != -1; ) {
                        writer.write(buffer, 0, bytesRead);
                    }
                    LogUtil.log(book.getName() + "");
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            failed = true;
        } finally {
            // Both streams are closed whether the copy succeeded or not. An error while closing is
            // only printed and does not set failed.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

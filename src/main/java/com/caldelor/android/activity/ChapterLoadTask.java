/*
 * Writes a fetched chapter into the local book file and reopens the page renderer on it.
 * doInBackground is synchronized and guarded by running. It seeks the book file to the current
 * chapter's start and writes the text as GBK bytes. It then marks the chapter as stored and
 * records the reading position and the new file length. onPostExecute resets the guard, turns
 * ReaderApp.instance.autoRotate back on, reopens the book at the renderer's begin position,
 * applies the font size and redraws the front canvas. Failures in either step are rethrown as
 * RuntimeException.
 */
package com.caldelor.android.activity;

import com.caldelor.android.entity.Chapter;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.android.utils.LogUtil;

import java.io.File;
import java.io.RandomAccessFile;

class ChapterLoadTask extends LoadTask {
    final ReadActivity activity;
    /**
     * Re-entry guard: cleared while a write is under way, and set again after a successful write
     * or in onPostExecute.
     */
    boolean running = true;
    private final Chapter chapter;

    ChapterLoadTask(ReadActivity activity, AppManager appManager, Chapter chapter) {
        super(appManager);
        this.activity = activity;
        this.chapter = chapter;
    }

    @Override
    public void onPreExecute() {

    }

    // Writes the chapter text into the book file at the current chapter's start offset.
    @Override
    public synchronized void doInBackground() {
        if (chapter != null && running) {
            running = false;
            RandomAccessFile writer = null;
            try {
                writer = new RandomAccessFile(activity.currentBook.getPath(), "rw");
                LogUtil.log("wordStart=" + chapter.getWordStart());
                LogUtil.log("chapterByDB=" + activity.currentChapter);
                // The offset comes from activity.currentChapter; the task's own chapter start is
                // only logged.
                writer.seek(activity.currentChapter.getWordStart());
                // The text is encoded as GBK, so the number of bytes written follows that encoding
                // rather than the character count.
                writer.write(chapter.getChapterContent().getBytes("GBK"));
                running = true;
                LogUtil.log("runTask:" + activity.bookDb.updateChapterExistById(chapter.getChapterId(), 1));
                // The length is read after the write, so it includes any growth caused by this
                // chapter.
                activity.bookDb.updateProgress(activity.bookPath, activity.readPosition, new File(activity.bookPath).length());
            } catch (Exception exception) {
                exception.printStackTrace();
                // Only the message is kept. running stays false after a failed write until
                // onPostExecute sets it again.
                throw new RuntimeException(exception.getMessage());
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        throw new RuntimeException(exception.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onPostExecute() {
        running = true;
        ReaderApp.instance.autoRotate = true;
        try {
            activity.readPosition = activity.pageRenderer.getBeginPosition();
            activity.pageRenderer.open(activity.bookPath, activity.readPosition);
            // A stored font size of 0 counts as unset, so the activity's current fontSize is kept.
            // Any other stored value replaces it.
            if (activity.getIntPref("fontsize") == 0) {
                activity.pageRenderer.setFontSize(activity.fontSize);
            } else {
                activity.fontSize = activity.getIntPref("fontsize");
                activity.pageRenderer.setFontSize(activity.fontSize);
            }
            activity.pageContent = activity.pageRenderer.getFirstLine();
            activity.pageProgressText = activity.pageRenderer.draw(activity.frontCanvas);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}

/*
 * Writes the trial chapter into the book's local file as a background LoadTask, then reloads the
 * book and opens the reader, or shows a toast when nothing was written.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.ReadActivity;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.android.utils.LogUtil;

import java.io.File;
import java.io.RandomAccessFile;

class ChapterWriteTask extends LoadTask {

	/**
	 * Set only once the chapter bytes are written; onPostExecute reads it to choose between
	 * opening the reader and the toast.
	 */
	boolean written;

	ChapterWriteTask(BookInfoActivity activity, AppManager manager) {
		super(manager);
		this.activity = activity;
	}

	final BookInfoActivity activity;

	@Override
	public void onPreExecute() {
	}

	/**
	 * Replaces the book file with the downloaded chapter content.
	 */
	@Override
	public void doInBackground() {
		// Returning here leaves written false.
		if (activity.trialChapter == null || !activity.prepareLocalBook()) {
			return;
		}
		RandomAccessFile raf = null;
		try {
			// Deleting and recreating empties the file; opening it with "rw" alone would keep any
			// old bytes past the end of the new content.
			if (new File(activity.book.getPath()).exists()) {
				new File(activity.book.getPath()).delete();
				new File(activity.book.getPath()).createNewFile();
			}
			raf = new RandomAccessFile(activity.book.getPath(), "rw");
			raf.seek(0);
			raf.write(activity.trialChapter.getChapterContent().getBytes("GBK"));
			written = true;
			// Reading restarts at 0, and stored progress is reset to 0 against the new file
			// length.
			activity.book.setCurrentNumber(Long.valueOf(0));
			activity.dataManager.updateProgress(activity.book.getPath(), 0,
					new File(activity.book.getPath()).length());
			LogUtil.log("章节写入已执行" + activity.trialChapter.getChapterId());

			activity.dataManager.updateChapterExistById(
					activity.trialChapter.getChapterId().intValue(), 1);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
			}
		}
	}

	@Override
	public void onPostExecute() {
		activity.hideProgress();
		ReaderApp.instance.autoRotate = true;
		activity.dataManager.updateChapterExistById(activity.trialChapter.getChapterId()
				.intValue(), 1);
		if (written) {
			// Reloaded by path so the app holds the book as dataManager stores it.
			activity.book = activity.dataManager
					.getBookByPath(activity.book.getPath());
			ReaderApp.instance.userData = activity.book;
			ActivityUtils.startAndFinish(activity, ReadActivity.class);
		} else {
			activity.showToast("服务器暂无该章节");
		}
	}
}

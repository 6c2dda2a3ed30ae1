/*
 * doInBackground decides whether the chapter is ready. A chapter the store already marks as
 * present is ready at once; otherwise the text is downloaded, written into the book file at the
 * given byte offset, and both the chapter and the reading progress are recorded. onPostExecute
 * then loads the book record by path and opens ReadActivity, or posts a message to the activity's
 * handler when nothing became ready. ready is the only state passed between the two steps.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.ReadActivity;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.model.User;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.ChapterContentParser;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Fetches one chapter unless it is already in the book file, writes it at its offset (GBK, as the
 * reader reads the file) and opens the reader there.
 */
class ChapterDownloadTask extends LoadTask {

	final ChapterActivity activity;
	private final Chapter chapter;
	private final Book book;
	private final long offset;
	/**
	 * False until the chapter is found present or written; it stays false on any failure or empty
	 * answer.
	 */
	private boolean ready;

	ChapterDownloadTask(ChapterActivity activity, AppManager manager, Chapter chapter, Book book,
			long offset) {
		super(manager);
		this.activity = activity;
		this.chapter = chapter;
		this.book = book;
		this.offset = offset;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void doInBackground() {
		// A missing book or chapter leaves ready false, so the message is posted instead of
		// opening the reader.
		if (book == null || chapter == null) {
			return;
		}
		int chapterId = chapter.getChapterId().intValue();
		if (activity.bookStore.isChapterExist(chapterId, book.getBookIdValue().intValue())) {
			ready = true;
			return;
		}
		RandomAccessFile raf = null;
		try {
			User user = activity.bookStore.getUser();
			// An empty name is sent when no user is stored or the user has no name.
			String userName = user != null && user.getUserName() != null ? user.getUserName() : "";
			Chapter content = (Chapter) NetworkUtils.doGet(new MarketRequest(activity,
					ParamsMapUtil.getContentParams(book.getId().intValue(), chapterId + "",
							userName, ""), new ChapterContentParser()));
			// An unbought vip chapter comes back with no text: nothing is written.
			if (content == null || content.getChapterContent().length() == 0) {
				return;
			}
			// Mode "rw" creates the file if it is absent and overwrites bytes at offset without
			// cutting off the rest; writing past the end grows the file.
			raf = new RandomAccessFile(book.getPath(), "rw");
			raf.seek(offset);
			// The bytes are GBK, so offset counts GBK bytes, not characters: 10 Chinese characters
			// take 20 bytes.
			raf.write(content.getChapterContent().getBytes("GBK"));
			raf.close();
			// Set to null after a successful close, so finally does not close the file a second
			// time.
			raf = null;
			// The chapter is marked present only after the write succeeds, so a failed write
			// leaves it to be fetched again next time.
			activity.bookStore.updateChapterExistById(chapterId, 1);
			// The progress is stored as offset against the file's length after the write.
			activity.bookStore.updateProgress(book.getPath(), offset,
					new File(book.getPath()).length());
			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPostExecute() {
		activity.hideProgress();
		if (ready) {
			ReaderApp.instance.userData = activity.bookStore.getBookByPath(book.getPath());
			ActivityUtils.start(activity, ReadActivity.class);
		} else {
			activity.handler.sendMessage(activity.handler.obtainMessage(0, "服务器暂无该章节"));
		}
	}
}

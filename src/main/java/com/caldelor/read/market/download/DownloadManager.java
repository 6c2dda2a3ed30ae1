/*
 * Queues book downloads by url and runs them on the app's task executor, launching one only while
 * fewer than one per processor are counted active. addJob wraps a DownloadTask in a
 * DownloadThread, stores it in the shared tasks map and calls startNextJob, which hands a waiting
 * thread to the executor. Each thread streams the response into its save path, either from scratch
 * or from a saved byte offset, and records progress through BookDao after every chunk. On the last
 * chapter it merges a .temp file into the book file and calls onJobFinished, which cancels the job
 * and starts the next one.
 */
package com.caldelor.read.market.download;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.DownloadTask;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.params.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadManager {

	private Context context;

	private SoundPool soundPool;

	private int soundId;

	private BookDao store;

	/**
	 * Cap for startNextJob: on a 4-core device a new job is launched only while activeCount is 0
	 * to 3.
	 */
	private final int maxThreads = Runtime.getRuntime().availableProcessors();

	/**
	 * Static, so it is shared by every DownloadManager; run adds one and pause subtracts one, both
	 * under the lock of tasks.
	 */
	private static int activeCount = 0; // 活动线程计数器

	/**
	 * tasks maps url to its DownloadThread, statuses maps url to status text, and pendingUrls
	 * holds urls that were paused. The UI and the download threads share them; startNextJob
	 * iterates tasks, and activeCount changes, holding the lock of tasks.
	 */
	public static Map tasks = Collections.synchronizedMap(new HashMap()); // 请求队列,记录下载或等待下载的url

	public static Map statuses = Collections.synchronizedMap(new HashMap()); // 记录队列中url的下载状态

	public static List pendingUrls = Collections.synchronizedList(new ArrayList());

	/**
	 * Called from onJobFinished on the executor thread that ran the download, not on the UI
	 * thread.
	 */
	public interface DownloadListener {
		public void onComplete(String url, String msg, boolean updateUI);
	}

	private DownloadListener listener;

	public DownloadManager(Context context) {
		this.context = context;
		store = new BookDao(context);

		// Holds up to 10 streams; load returns the id that playSound later plays.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(context, R.raw.download, 1);
	}

	// 添加任务
	public void addJob(DownloadTask info) {
		// A null task is only logged; nothing is queued and startNextJob is not called.
		if (info == null) {
			LogUtil.log("downloadService", "download为空");
		} else {
			DownloadThread t = null;
			String url = info.getUrl();
			// A url already queued keeps its existing thread, but startNextJob still runs below.
			if (tasks.containsKey(url)) {
				LogUtil.info("queue里存在url=" + url);
			} else {
				// A nonzero saved size picks resume mode, e.g. 20480 bytes saved leads to a Range
				// request from byte 20480. Zero means a fresh download, and only then is a new
				// download row added to the store.
				if (info.getDownloadSize() != 0) {
					t = new DownloadThread(info, 1); // 断点续传
				} else {
					t = new DownloadThread(info, 0); // 新下载
					store.addDownload(info);
				}
				// A paused url that is queued again is no longer pending.
				if (pendingUrls.contains(url)) {
					pendingUrls.remove(url);
				}
				tasks.put(url, t);
			}
			startNextJob();
		}
	}

	/**
	 * Keys must be url Strings and values DownloadTask objects, or the casts throw; jobs are added
	 * in the map's iteration order.
	 */
	public void startJobsByMap(Map taskMap) {
		for (Object item : taskMap.keySet()) {
			String url = (String) item;
			LogUtil.info("startJobsByMap=" + taskMap.get(url));
			addJob((DownloadTask) taskMap.get(url));
		}
	}

	/**
	 * Stops the thread through pause, which lowers activeCount, then drops the url from tasks and
	 * records it in pendingUrls once. The removal and the add happen even when the url was not
	 * queued.
	 */
	public void pauseJob(String url) {
		if (tasks != null && tasks.containsKey(url)) {
			DownloadThread t = (DownloadThread) tasks.get(url);
			if (t != null) {
				t.pause();
			}
		}
		tasks.remove(url);

		if (pendingUrls != null && !pendingUrls.contains(url)) {
			pendingUrls.add(url);
		}
	}

	/**
	 * Pauses the job only if it is queued, then clears its status and deletes its download row if
	 * the store has one.
	 */
	public void cancelJob(String url) {
		if (tasks.containsKey(url)) {
			pauseJob(url);
		}
		statuses.remove(url);
		if (store.getDownloadByUrl(url) != null) {
			store.deleteDownload(url);
		}
	}

	public void cancelJobs(List taskList) {
		for (Object item : taskList) {
			String url = ((DownloadTask) item).getUrl();
			cancelJob(url);
		}
	}

	/**
	 * A new client is built for each request, with parameters from NetworkUtils.
	 */
	private HttpClient createHttpClient() {
		return new DefaultHttpClient(NetworkUtils.getHttpParams(context, 30000));
	}

	/**
	 * A Runnable handed to ReaderApp.instance.taskExecutor; mode chooses between resumeDownload
	 * and downloadNew in run.
	 */
	class DownloadThread implements Runnable {

		/**
		 * 1 means waiting or paused, 0 means handed to the pool or running; the copy loops check it
		 * after each read, so a pause drops the chunk just read and ends the job where it is.
		 */
		private volatile int stopFlag = 1;
		private DownloadTask info;
		private int mode = 0; // 0:表示新下载，1：表示断点续传
		private String url;
		private String doneMessage;

		private String savePath; // 保存路径
		private long downloadSize;
		private long totalSize;

		/**
		 * Counts only bytes written during this run, while downloadSize also includes bytes saved
		 * before it.
		 */
		public int sessionBytes = 0;

		@Override
		public int hashCode() {
			return -1;
		}

		public DownloadThread(DownloadTask info, int mode) {
			this.info = info;
			this.mode = mode;
			url = info.getUrl();
			// Every new job starts with the waiting status until run replaces it.
			DownloadManager.statuses.put(url, "等待下载");

			this.downloadSize = info.getDownloadSize();
			this.savePath = info.getDownloadPath();

			Book book = info.getBook();
			if (book != null && book.getIsDownover() == 1) {
				doneMessage = "下载完成";
			} else {
				doneMessage = "下载完成";
			}
		}

		public int getStopFlag() {
			return stopFlag;
		}

		/**
		 * 如果文件中途断点，没有下载完，则继续下载；文件不存在时重新下载
		 * 
		 * @param urlStr
		 */
		private void resumeDownload(String urlStr) {
			// Stays true only for a last-chapter download; otherwise onJobFinished reports
			// completion only when the byte counts match.
			boolean updateUI = true;
			LogUtil.info("继续下载");

			RandomAccessFile threadfile = null;
			InputStream inStream = null;
			// Any exception below pauses the job, removing it from tasks and adding it to
			// pendingUrls; the catch does not start another job.
			try {
				LogUtil.info("DownloadThread:DownloadThread:newToFile:path="
						+ savePath);
				File f = new File(savePath);
				// Resuming needs the partial file; without it the whole file is fetched again by
				// downloadNew.
				if (f.exists()) {
					HttpGet request = new HttpGet(urlStr);
					// 设置断点续传的开始位置
					request.setHeader("Range", "bytes=" + downloadSize + "-");
					// 获得请求结果
					HttpResponse response = createHttpClient()
							.execute(request);
					// 获得响应的信息
					HttpEntity entity = response.getEntity();
					if (null == entity) {
						LogUtil.info("entity=====null");
					} else {
						inStream = entity.getContent();
						// The entity length covers only the requested range, so the saved offset
						// is added: 5000 saved plus 3000 remaining gives a total of 8000.
						totalSize = downloadSize + entity.getContentLength();

						// Mode rw keeps the bytes already on disk, and the seek makes new data
						// continue after them.
						threadfile = new RandomAccessFile(savePath, "rw");
						// 指定从文件的什么位置开始写入数据
						threadfile.seek(downloadSize);
						byte[] buffer = new byte[1024];
						int size = 0;

						while ((size = inStream.read(buffer)) != -1) {
							// The flag is checked after each read, so a pause discards the chunk
							// just read, starts another job and returns; finally still closes both
							// streams.
							if (stopFlag != 0) {
								LogUtil.log("downloadService", "断点续传停了----");
								startNextJob();
								return;
							}
							threadfile.write(buffer, 0, size);
							downloadSize = downloadSize + size;
							sessionBytes += size;

							// Saving the offset after every chunk lets a later resume start from
							// the last byte written.
							store.updateDownloadSize(url, downloadSize);
						}

						if (info.getLastChapterNum() == 1) {
							// readingMode is cleared before merging, so onJobFinished plays the
							// sound only if hasUpdate is set.
							ReaderApp.instance.readingMode = false;
							mergeTempFile(info.getBook(), info.getWordOffset());

							Book book = store.getBookByBookId(info.getBook()
									.getId());
							// A missing book row is inserted and read back, so the book's stored
							// id value is available for markChaptersExist.
							if (book == null) {
								store.addBook(info.getBook());
								book = store.getBookByBookId(info.getBook()
										.getId());
							}
							info.setBook(book);
							// 标记数据库中章节已存在
							store.markChaptersExist(book.getBookIdValue(),
									info.getStartWord(), 1);
						} else {
							updateUI = false;
						}
						onJobFinished(url, downloadSize, totalSize,
								doneMessage, savePath, updateUI);

						LogUtil.info(doneMessage);
					}
				} else {
					// 文件不存在，重新下载
					downloadNew(urlStr);
				}
			} catch (Exception ex) {
				// 暂停
				pauseJob(url);
				ex.printStackTrace();

			} finally {
				try {
					if (threadfile != null) {
						threadfile.close();
					}
					if (inStream != null) {
						inStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * 新建文件并从头下载
		 * 
		 * @param urlStr
		 */
		private void downloadNew(String urlStr) {
			boolean updateUI = true;
			LogUtil.info("新下载url=" + urlStr + ";path=" + savePath);

			FileOutputStream outStream = null;
			InputStream inStream = null;

			try {
				HttpGet request = new HttpGet(urlStr);
				HttpResponse response = createHttpClient().execute(request);
				HttpEntity entity = response.getEntity();

				if (null != entity) {
					inStream = entity.getContent();
					byte[] buffer = new byte[1024];
					int length = 0;
					// The length is stored through updateContentLength before any bytes are
					// copied.
					totalSize = entity.getContentLength();
					store.updateContentLength(urlStr, totalSize);

					LogUtil.info("DownloadThread:newToFile:path=" + savePath);

					File file = new File(savePath);
					// Any old file is deleted and recreated, and downloadSize is reset, so a fresh
					// download never keeps stale bytes.
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					downloadSize = 0;

					outStream = new FileOutputStream(file);

					while ((length = inStream.read(buffer)) != -1) {
						// Same stop check as the resume loop: the chunk just read is dropped,
						// another job is started and the method returns.
						if (stopFlag != 0) {
							LogUtil.log("downloadService", "下载停了----");
							startNextJob();
							return;
						}

						outStream.write(buffer, 0, length);
						downloadSize = downloadSize + length;
						sessionBytes += length;

						store.updateDownloadSize(url, downloadSize);
					}
					LogUtil.info(doneMessage);
					if (info.getLastChapterNum() == 1) {
						ReaderApp.instance.readingMode = false;
						mergeTempFile(info.getBook(), info.getWordOffset());

						Book book = store.getBookByBookId(info.getBook()
								.getId());
						if (book == null) {
							store.addBook(info.getBook());
							book = store.getBookByBookId(info.getBook().getId());
						}
						info.setBook(book);
						// 标记数据库中章节已存在
						store.markChaptersExist(book.getBookIdValue(),
								info.getStartWord(), 1);

					} else {
						updateUI = false;
					}
					onJobFinished(url, downloadSize, totalSize, doneMessage,
							savePath, updateUI);

				}
			} catch (Exception ex) {
				// A failed request or write pauses the job, so it leaves tasks and is listed in
				// pendingUrls.
				pauseJob(url);
				ex.printStackTrace();
			} finally {
				try {
					if (outStream != null) {
						outStream.close();
					}
					if (inStream != null) {
						inStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void run() {
			// The flag is set again here because pause may have set it back to 1 after
			// startNextJob cleared it.
			stopFlag = 0; // 标记正在下载
			DownloadManager.statuses.put(url, "正在下载");
			// Uses the same lock as startNextJob, so the limit check never sees a half-updated
			// count.
			synchronized (tasks) {
				DownloadManager.activeCount += 1;
			}

			LogUtil.info("启动新的下载线程，线程池数====" + DownloadManager.activeCount);

			if (mode == 1) {
				resumeDownload(url); // 断点续传
			} else {
				downloadNew(url);
			}
		}

		public void pause() {
			// The copy loops read this volatile flag after every read, so a running job stops at
			// its next chunk.
			stopFlag = 1;
			DownloadManager.statuses.put(url, "暂停下载");
			synchronized (tasks) {
				DownloadManager.activeCount -= 1;
			}
		}

	}

	/**
	 * Full size reached (8000 of 8000): marks the download done, cancels it, may play a sound and
	 * notifies the listener. Short but updateUI true (6000 of 8000 on a last chapter): cancels,
	 * may play and notifies without marking. Short with updateUI false: only the next job is
	 * started.
	 */
	public void onJobFinished(String url, long finishedSize, long totalSize,
			String msg, String savePath, boolean updateUI) {
		if (finishedSize >= totalSize) {

			LogUtil.info("jobComple方法执行了&&downloadSize>=contentLength");
			store.updateIsDownover(savePath, 1);
			// Read before cancelJob, which deletes this download row.
			DownloadTask task = store.getDownloadByUrl(url);
			if (!updateUI) {
				store.updateExistByBookId(task.getBook().getBookIdValue(), 1);
			}
			// cancelJob goes through pauseJob, so a finished job leaves tasks and lowers
			// activeCount.
			cancelJob(url);

			if (ReaderApp.instance.readingMode || ReaderApp.instance.hasUpdate) {
				playSound();
			}
			// Cleared after each completion, so a later completion plays the sound only if
			// hasUpdate is set again.
			ReaderApp.instance.hasUpdate = false;

			if (listener != null) {
				listener.onComplete(url, msg, updateUI);
			}
		} else if (updateUI) {
			LogUtil.info("jobComple方法执行了&&isChapter");
			cancelJob(url);
			if (ReaderApp.instance.readingMode || ReaderApp.instance.hasUpdate) {
				playSound();
			}
			ReaderApp.instance.hasUpdate = false;

			if (listener != null) {
				listener.onComplete(url, msg, updateUI);
			}
		}

		startNextJob();
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void playSound() {
		// The voice preference defaults to on when unset.
		boolean isPlay = ReaderApp.instance.configPrefs.getBoolean("voice",
				true);
		if (isPlay) {
			// Plays at full left and right volume, priority 0, with no loop and at normal rate.
			soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	private void startNextJob() {
		// Launches at most one task per call, the first with stopFlag 1 in HashMap order, which is
		// not the order jobs were added; a launched task is no longer waiting, so it goes once.
		synchronized (tasks) {
			if (activeCount < maxThreads) {
				Iterator it = tasks.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry p = (Map.Entry) it.next();
					DownloadThread t = (DownloadThread) p.getValue();
					if (t.getStopFlag() == 1) {
						// 下一条下载的任务是等待状态的
						t.stopFlag = 0;
						ReaderApp.instance.taskExecutor.execute(t);
						break;
					}
				}
			}
		}
	}

	/**
	 * 将书籍的 .temp 更新文件从 wordOffset 处写入书籍文件
	 * 
	 * @param book
	 * @param wordOffset
	 */
	public void mergeTempFile(Book book, long wordOffset) {
		FileInputStream in = null;
		RandomAccessFile out = null;
		try {
			// A missing book file is created empty, so the temp data can still be written at its
			// offset.
			File oldFile = new File(book.getPath());
			if (!oldFile.exists()) {
				LogUtil.info("书籍文件不存在,重新创建");
				oldFile.createNewFile();
			}
			out = new RandomAccessFile(oldFile, "rw");
			File tempFile = new File(book.getPath() + ".temp");
			// Without a temp file nothing is copied; finally still closes the book file.
			if (!tempFile.exists()) {
				LogUtil.info("更新文件不存在");
				return;
			}
			in = new FileInputStream(tempFile);

			byte[] buffer = new byte[1024];
			int size = 0;

			// 指定从文件的什么位置开始写入数据
			out.seek(wordOffset);
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}

			// The temp file is deleted only after a full copy; on an exception it stays, and the
			// error is only printed.
			tempFile.delete();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

}

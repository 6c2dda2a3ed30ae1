/*
 * Background job that pulls new chapters for the books on the shelf. chapterUpdateRunning is set
 * true before the run and false after it. The run loads the shelf into the service, has the
 * service build updateRequest, and sends it. The reply is read as a map from Integer book id to a
 * list of new chapters. For each non-empty list, the book is flagged as updated, the chapters are
 * stored, and the book's last chapter number is moved forward by the list size.
 */
package com.caldelor.android.service;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.params.NetworkUtils;

import java.util.List;
import java.util.Map;

class ChapterUpdateTask extends LoadTask {

	private final ReadService service;

	ChapterUpdateTask(ReadService readService, AppManager appManager) {
		super(appManager);
		this.service = readService;
	}

	@Override
	public void onPreExecute() {
		ReaderApp.instance.chapterUpdateRunning = true;
	}

	@Override
	public void onPostExecute() {
		ReaderApp.instance.chapterUpdateRunning = false;
	}

	@Override
	public void doInBackground() {
		try {
			service.shelfBooks = service.dataStore.getShelfBooks();
			// 请求章节更新
			service.buildUpdateRequest();
			if (service.shelfBooks != null && service.updateRequest != null) {
				LogUtil.log(service.updateRequest.params.toString());
				Map response = (Map) NetworkUtils
						.request(service.updateRequest);
				LogUtil.log("ReadService:updateChapterCallBack:response="
						+ response);
				if (response != null) {
					Object[] keys = response.keySet().toArray();
					for (Object key : keys) {
						Integer bookId = (Integer) key;
						List bookChapters = (List) response.get(bookId);
						if (bookChapters != null&& bookChapters.size() != 0) {
							// 标示章节有更新
							service.dataStore.updateIsUpdate(bookId, 1);
							service.dataStore.addChaptersWithUpdate(bookChapters, bookId, 1);
							int count = service.dataStore.getLastChapterNumber(bookId);
							// E.g. last chapter 120 with 3 new chapters is stored as 123.
							service.dataStore.updateLastChapter(bookId, count+ bookChapters.size());
						}
					}
				} else {
					LogUtil.log("ReadupdateChapterCallBack:updateChapterCallBack:updateChapterCallBack:章节更新失败或暂无更新,response="
							+ response);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other tasks, errors are passed on as a RuntimeException instead of being
			// swallowed.
			throw new RuntimeException(e);
		}
	}

}

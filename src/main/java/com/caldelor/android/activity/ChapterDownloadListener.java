/*
 * Passes finished chapter downloads to the reading screen. For a chapter it logs the name and path
 * and sends an empty message 0 to the activity's handler; other downloads are ignored.
 */
package com.caldelor.android.activity;

import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.download.DownloadManager.DownloadListener;

class ChapterDownloadListener implements DownloadListener {
    final ReadActivity activity;

    ChapterDownloadListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String chapterPath, String chapterName, boolean isChapter) {
        if (isChapter) {
            LogUtil.log("章节下载完成情况:name=" + chapterName + "---url=" + chapterPath);
            activity.messageHandler.sendEmptyMessage(0);
        }
    }
}

/*
 * This Runnable makes a blocking network call, so it has to run off the UI thread. It then passes
 * the parsed chapter list to the app, which saves it under contentId.
 */
package com.caldelor.android.activity;

import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.model.Chapters;
import com.caldelor.read.market.params.NetworkUtils;

/**
 * Fetches a book's chapter list (a=chapter) and hands it to SaveListTask.
 */
class ChapterListFetchTask implements Runnable {
    final ReaderApp app;
    private final MarketRequest request;
    private final int contentId;

    ChapterListFetchTask(ReaderApp app, MarketRequest request, int contentId) {
        this.app = app;
        this.request = request;
        this.contentId = contentId;
    }

    public void run() {
        try {
            Object result;
            // Only the exact lowercase method "get" selects GET; every other method string goes
            // through POST.
            if (request.getMethod().equals("get"))
                result = NetworkUtils.doGet(request);
            else
                result = NetworkUtils.doPost(request);
            Chapters chapters = (Chapters) result;
            if (chapters != null && chapters.getChapters() != null) {
                app.saveListAsync(chapters.getChapters(), contentId);
            }
        } catch (Exception e) {
            // Any failure is only printed, including a result of another type that breaks the
            // cast, and nothing is saved.
            e.printStackTrace();
        }
    }
}

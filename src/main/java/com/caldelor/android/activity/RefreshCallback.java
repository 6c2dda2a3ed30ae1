/*
 * Applies a map of new chapters to the local database, then refreshes the shelf once after every
 * book is handled.
 */
package com.caldelor.android.activity;

import com.caldelor.android.db.dao.BookDao;

import java.util.List;
import java.util.Map;

/**
 * New chapters per server book id (a=chaptermore): each book with new chapters gets its update
 * badge, the chapters and a new last-chapter number, then the shelf reloads.
 */
class RefreshCallback implements MyBaseActivity.ResultCallback {
    final BookShelfActivity activity;

    RefreshCallback(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        // The request ran with its own progress off, behind showProgressMessage.
        activity.hideProgress();
        Map updates = (Map) result;
        // A null map shows the no-update toast and returns before reloadShelf, so the shelf stays
        // as it was.
        if (updates == null) {
            activity.showToast("暂无更新");
            return;
        }
        BookDao dao = activity.userManager;
        for (Object key : updates.keySet()) {
            int bookId = ((Integer) key).intValue();
            List chapters = (List) updates.get(key);
            // A book mapped to a null or empty list is left untouched, including its update badge.
            if (chapters != null && chapters.size() != 0) {
                dao.updateIsUpdate(bookId, 1);
                dao.addChaptersWithUpdate(chapters, bookId, 1);
                // The last-chapter number grows by the number of new chapters. For example, a book
                // at 10 that gets 3 new chapters is set to 13. The old number is read after the
                // insert on the line above.
                dao.updateLastChapter(bookId, dao.getLastChapterNumber(bookId) + chapters.size());
            }
        }
        activity.reloadShelf();
    }
}

/*
 * Rebuilds the shelf list from the database off the UI thread. On the UI thread it swaps that list
 * into activity.books and then notifies the grid.
 */
package com.caldelor.android.activity;

import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;

import java.util.ArrayList;

/**
 * Reloads the shelf after a chapter refresh or a delete, with the trailing "add book" entry, as
 * BookShelfLoadTask does.
 */
class ShelfReloadTask extends LoadTask {
    final BookShelfActivity activity;

    ShelfReloadTask(BookShelfActivity activity, AppManager appManager) {
        super(appManager);
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void doInBackground() {
        activity.loadedBooks = activity.userManager.getAllBooks();
        if (activity.loadedBooks == null) {
            // A null result becomes an empty list, so the add-book entry can still be appended.
            activity.loadedBooks = new ArrayList();
        }
        Book add = new Book();
        // The selected flag marks this pathless entry as the add-book cell, and DeleteBooksTask
        // skips it for that reason.
        add.setSelected(true);
        activity.loadedBooks.add(add);
    }

    @Override
    public void onPostExecute() {
        activity.books = activity.loadedBooks;
        if (activity.gridAdapter != null) {
            activity.gridAdapter.notifyDataSetChanged();
        }
    }
}

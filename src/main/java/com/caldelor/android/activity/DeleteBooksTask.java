/*
 * Deletes the selected books off the UI thread, then resets the shelf's selection and edit state.
 * The deleting flag is raised before the work and lowered after it. DeleteDialogDismissListener
 * reads that flag so it leaves the selection alone while a delete runs.
 */
package com.caldelor.android.activity;

import android.view.View;

import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the selected books' rows (by shelf _id), and their files too when "isDelete" is set,
 * then leaves edit mode and reloads the shelf. The "add book" entry is skipped.
 */
class DeleteBooksTask extends LoadTask {
    final BookShelfActivity activity;

    DeleteBooksTask(BookShelfActivity activity, AppManager appManager) {
        super(appManager);
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        activity.deleting = true;
    }

    @Override
    public void doInBackground() {
        boolean deleteFiles = activity.prefs.getBoolean("isDelete", false);
        // The loop runs over a copy of the values, so changes to the static selectedBooks map
        // during the loop do not affect it.
        List selected = new ArrayList(BookShelfActivity.selectedBooks.values());
        for (Object item : selected) {
            Book book = (Book) item;
            // isSelected true marks the trailing add-book entry that ShelfReloadTask appends. That
            // entry is skipped, and so is any book without a path.
            if (book.isSelected() || book.getPath() == null) {
                continue;
            }
            activity.userManager.deleteBook(book.getBookIdValue());
            if (deleteFiles) {
                new File(book.getPath()).delete();
                // The ".temp" file next to the book is deleted too; File.delete just returns false
                // when a file does not exist.
                new File(book.getPath() + ".temp").delete();
            }
        }
    }

    @Override
    public void onPostExecute() {
        activity.deleting = false;
        BookShelfActivity.selectedBooks.clear();
        BookShelfActivity.selectedPositions.clear();
        activity.allSelected = false;
        activity.editMode = false;
        activity.fullBarLayout.setVisibility(View.GONE);
        if (activity.deleteDialog != null) {
            activity.deleteDialog.dismiss();
        }
        activity.editPopup.dismiss();
        activity.reloadShelf();
    }
}

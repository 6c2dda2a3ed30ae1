/*
 * Decides, when the dialog is dismissed, whether the shelf's current selection is thrown away.
 */
package com.caldelor.android.activity;

import android.content.DialogInterface;

/**
 * Outside edit mode and with no delete running, the single-book selection made by the popup's
 * delete button is dropped when its dialog goes away.
 */
class DeleteDialogDismissListener implements DialogInterface.OnDismissListener {
    final BookShelfActivity activity;

    DeleteDialogDismissListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {
        // While a delete runs, DeleteBooksTask clears the selection itself. In edit mode the
        // user's picks have to survive the dialog closing.
        if (!activity.deleting && !activity.editMode) {
            BookShelfActivity.selectedBooks.clear();
            BookShelfActivity.selectedPositions.clear();
            activity.allSelected = false;
        }
    }
}

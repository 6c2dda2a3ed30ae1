/*
 * Ends a request made from the bookmark screen by hiding its progress dialog, whatever result
 * arrives, null included.
 */
package com.caldelor.android.activity;

/**
 * Result of a request made from the bookmark screen; it only closes the progress dialog.
 */
class BookMarkCallback implements MyBaseActivity.ResultCallback {
    final BookMarkActivity activity;

    BookMarkCallback(BookMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        activity.hideProgress();
    }
}

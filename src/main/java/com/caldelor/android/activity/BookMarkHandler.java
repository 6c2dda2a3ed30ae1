/*
 * Wraps a Handler around the bookmark screen and overrides no message handling.
 */
package com.caldelor.android.activity;

import android.os.Handler;

/**
 * The bookmark screen's handler; no message is sent to it.
 */
class BookMarkHandler extends Handler {
    final BookMarkActivity activity;

    BookMarkHandler(BookMarkActivity activity) {
        this.activity = activity;
    }
}

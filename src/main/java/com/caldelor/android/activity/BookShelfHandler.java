/*
 * Binds a Handler to the bookshelf screen and overrides no message handling.
 */
package com.caldelor.android.activity;

import android.os.Handler;

class BookShelfHandler extends Handler {
    final BookShelfActivity activity;

    BookShelfHandler(BookShelfActivity activity) {
        this.activity = activity;
    }
}

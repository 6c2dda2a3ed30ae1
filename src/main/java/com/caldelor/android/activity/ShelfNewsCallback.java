/*
 * Stores the banner list on the shared ReaderApp instance only when it has items. A null or empty
 * result keeps whatever list was stored before.
 */
package com.caldelor.android.activity;

import java.util.List;

/**
 * Shelf banner list (a=bookcase) for the bookshelf's news ticker. An empty list is not stored,
 * because NewsReceiver reads item 0 of any stored list.
 */
class ShelfNewsCallback implements MyBaseActivity.ResultCallback {
    final SplashActivity activity;

    ShelfNewsCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        List items = (List) result;
        if (items != null && items.size() != 0) {
            ReaderApp.instance.newsItems = items;
        }
    }
}

/*
 * Caches each loaded cover bitmap under its image URL, then refreshes the shelf list adapter so
 * rows can pick it up.
 */
package com.caldelor.android.activity;

import android.graphics.Bitmap;

import com.caldelor.android.utils.BitmapUtils;

class CoverLoadCallback implements BitmapUtils.DataListener {
    final BookShelfActivity.BookListAdapter holder;

    CoverLoadCallback(BookShelfActivity.BookListAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onLoaded(Bitmap bitmap, String imageUrl) {
        BitmapUtils.cacheBitmap(imageUrl, bitmap);
        holder.notifyDataSetChanged();
    }
}

/*
 * Access-ordered map behind BitmapUtils.softCache that holds at most 30 entries. When a put takes
 * the size past 30, the least recently used entry is removed. If its bitmap has not been collected
 * yet, it is wrapped again and moved into overflowCache.
 */
package com.caldelor.android.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class LruBitmapMap extends LinkedHashMap {

    LruBitmapMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry entry) {
        if (size() > 30) {
            SoftReference softreference = (SoftReference) entry.getValue();
            if (softreference.get() != null) {
                BitmapUtils.overflowCache.put(entry.getKey(),
                        new SoftReference((Bitmap) softreference.get()));
            }
            return true;
        }
        return false;
    }
}

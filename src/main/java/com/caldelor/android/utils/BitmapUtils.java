/*
 * Keeps bitmaps in a two-level in-memory cache and loads misses in the background. softCache is an
 * access-ordered map holding at most 30 soft references, and entries it evicts move to
 * overflowCache; getCachedBitmap looks in both. loadBitmap returns a cached bitmap at once. On a
 * miss it returns null and queues a BitmapLoadTask on AppManager, whose result reaches the
 * DataListener through a BitmapLoadHandler. Soft references the collector has cleared are removed
 * when a lookup finds them.
 */
package com.caldelor.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapUtils {
    public static final HashMap softCache;
    public static Map overflowCache;

    public static Bitmap getCachedBitmap(String path) {
        synchronized (softCache) {
            // A hit is removed and inserted again so it becomes the most recent entry. A reference
            // the collector has cleared is dropped instead.
            if (softCache.containsKey(path)) {
                SoftReference softreference = (SoftReference) softCache.get(path);
                if (softreference != null) {
                    Bitmap bitmap = (Bitmap) softreference.get();
                    if (bitmap != null) {
                        softCache.remove(path);
                        softCache.put(path, new SoftReference(bitmap));
                        return bitmap;
                    }
                    softCache.remove(path);
                }
            }
        }
        // A hit in the overflow map is returned without being moved back into softCache.
        if (overflowCache.containsKey(path)) {
            SoftReference softreference = (SoftReference) overflowCache.get(path);
            if (softreference != null) {
                Bitmap bitmap = (Bitmap) softreference.get();
                if (bitmap != null) {
                    return bitmap;
                }
                overflowCache.remove(path);
            }
        }
        return null;
    }

    public static Bitmap loadBitmap(
            File pictureDir, String bitmapUrl,
            DataListener dataListener) {
        if (pictureDir == null || bitmapUrl == null) {
            return null;
        }
        if (bitmapUrl.startsWith("http://")) {
            return loadBitmapAsync(
                    new File(pictureDir, URLEncoder.encode(bitmapUrl))
                            .getAbsolutePath(),
                    bitmapUrl, dataListener);
        }
        return loadBitmapAsync(bitmapUrl, null, dataListener);
    }

    private static Bitmap loadBitmapAsync(
            String path, String url, DataListener dataListener) {
        Bitmap bitmap = null;
        // Only the memory caches are checked here. A miss always schedules a background load and
        // returns null, even when the file exists on disk.
        if (path != null) {
            bitmap = getBitmap(path);
        }
        if (bitmap == null) {
            BitmapLoadHandler bitmapLoadHandler = new BitmapLoadHandler(
                    dataListener, path);
            BitmapLoadTask bitmapLoader = new BitmapLoadTask(
                    bitmapLoadHandler, path, url);
            AppManager.getInstance().execute(bitmapLoader);
        }
        return bitmap;
    }

    public static synchronized void putBitmap(String path, Bitmap bitmap) {
        if (bitmap != null && path != null) {
            AppManager.getInstance().execute(new BitmapSaver(path, bitmap));

        }
    }

    public static Bitmap getBitmap(String path) {
        return getCachedBitmap(path);


    }

    public static void preloadBitmap(String path) {
        if (softCache.containsKey(path)) {
            return;
        }
        // Decodes on the caller's thread at a target height of 150 px.
        Bitmap bitmap = decodeSampledBitmap(path, Float
                .valueOf(150.0F));
        if (bitmap != null) {
            softCache.put(path, new SoftReference(bitmap));
        }
    }

    public static void cacheBitmap(String path, Bitmap bitmap) {
        if (softCache.containsKey(path)) {
            return;
        }
        if (bitmap != null) {
            softCache.put(path, new SoftReference(bitmap));
        }
    }

    public static Bitmap decodeSampledBitmap(String path, Float targetHeight) {
        if (!new File(path).exists()) {
            return null;
        }

        float height;
        if (targetHeight == null) {
            height = 200;
        } else {
            height = targetHeight.floatValue();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize

        options.inJustDecodeBounds = false;
        // Example: a 1000 px tall image with a target of 150 gives 6. A result of 0 or less, from
        // an image shorter than the target or from unreadable bounds, becomes 1.
        int i = (int) (options.outHeight / height);
        if (i <= 0) {
            i = 1;
        }
        options.inSampleSize = i;
        return BitmapFactory.decodeFile(path, options);

    }

    /** src scaled to w x h. */
    public static Bitmap zoomBitmap(Bitmap src, int w, int h) {
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    static {
        // Access order true makes iteration least-recently-used first, so LruBitmapMap evicts the
        // entry that was least recently read or written.
        softCache = new LruBitmapMap(15, 0.75F, true);
        overflowCache = new ConcurrentHashMap(15);
    }

    public static interface DataListener {

        public abstract void onLoaded(Bitmap bitmap, String path);
    }
}

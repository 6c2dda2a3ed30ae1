package com.caldelor.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapUtils {
    /**
     * softCache is an access-ordered LRU of soft references; entries pushed out of it land in
     * overflowCache.
     */
    public static final HashMap softCache;
    public static Map overflowCache;

    public static Bitmap getCachedBitmap(String s) {
        synchronized (softCache) {
            // A live hit is re-inserted to mark it most recent. A cleared reference is dropped.
            if (softCache.containsKey(s)) {
                SoftReference softreference = (SoftReference) softCache.get(s);
                if (softreference != null) {
                    Bitmap bitmap = (Bitmap) softreference.get();
                    if (bitmap != null) {
                        softCache.remove(s);
                        softCache.put(s, new SoftReference(bitmap));
                        return bitmap;
                    }
                    softCache.remove(s);
                }
            }
        }
        // Overflow hits are returned but not moved back into softCache.
        if (overflowCache.containsKey(s)) {
            SoftReference softreference1 = (SoftReference) overflowCache.get(s);
            if (softreference1 != null) {
                Bitmap bitmap1 = (Bitmap) softreference1.get();
                if (bitmap1 != null) {
                    return bitmap1;
                }
                overflowCache.remove(s);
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
        // An http URL maps to a file in pictureDir named by the URL-encoded URL. Any other string
        // is treated as a local path with no URL.
        if (bitmapUrl.startsWith("http://")) {
            return loadBitmapAsync(
                    new File(pictureDir, URLEncoder.encode(bitmapUrl))
                            .getAbsolutePath(),
                    bitmapUrl, dataListener);
        }
        return loadBitmapAsync(bitmapUrl, null, dataListener);
    }

    /**
     * Returns a bitmap only from the memory caches. Otherwise it queues a BitmapLoadTask and
     * returns null, and the result reaches dataListener later through BitmapLoadHandler.
     */
    private static Bitmap loadBitmapAsync(
            String path, String url, DataListener dataListener) {
        Bitmap bitmap = null;
        if (path != null) {
            bitmap = getBitmap(path);
        }
        if (bitmap == null) {
            BitmapLoadHandler bitmapLoadHandler = new BitmapLoadHandler(
                    dataListener, path);
            BitmapLoadTask bitmapLoader = new BitmapLoadTask(
                    bitmapLoadHandler, path, url);
            AppManager.getInstance().execute(bitmapLoader);
            bitmap = null;
        }
        return bitmap;
    }

    public static synchronized void putBitmap(String s, Bitmap bitmap) {
        // A null key or bitmap is skipped; saving is handed to AppManager.execute.
        if (bitmap != null && s != null) {
            BitmapSaver bitmapsaver = new BitmapSaver(s, bitmap);
            AppManager.getInstance().execute(bitmapsaver);

        }
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static Bitmap getBitmap(String s) {
        Bitmap bitmap = getCachedBitmap(s);
        if (bitmap == null) {
            return null;
        }
        return bitmap;


    }

    public static void preloadBitmap(String s) {
        // A key already present is skipped even if its reference has been cleared.
        if (softCache.containsKey(s)) {
            return;
        }
        Bitmap bitmap = decodeSampledBitmap(s, Float
                .valueOf(150.0F));
        if (bitmap != null) {
            softCache.put(s, new SoftReference(bitmap));
        }
    }

    public static void cacheBitmap(String s, Bitmap bitmap) {
        if (softCache.containsKey(s)) {
            return;
        }
        if (bitmap != null) {
            softCache.put(s, new SoftReference(bitmap));
        }
    }

    public static Bitmap decodeSampledBitmap(String s, Float float1) {
        if (!new File(s).exists()) {
            return null;
        }

        float height;
        if (float1 == null) {
            height = 200;
        } else {
            height = float1.floatValue();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(s, options);

        // Calculate inSampleSize

        options.inJustDecodeBounds = false;
        // Integer ratio of image height to target height: 600 px high with a target of 150 gives
        // 4. Ratios below 1 become 1.
        int i = (int) (options.outHeight / height);
        if (i <= 0) {
            i = 1;
        }
        options.inSampleSize = i;
        return BitmapFactory.decodeFile(s, options);

    }

    /** src scaled to w x h. */
    public static Bitmap zoomBitmap(Bitmap src, int w, int h) {
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    static {
        softCache = new LruBitmapMap(15, 0.75F, true);
        overflowCache = new ConcurrentHashMap(15);
    }

    public static interface DataListener {

        public abstract void onLoaded(Bitmap bitmap, String s);
    }
}

/*
 * run updates the memory cache before touching the disk, so the picture is cached even when the
 * write is skipped or fails.
 */
package com.caldelor.android.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/** Caches a picture in memory and writes it to path (PNG) when no file is there yet. */
class BitmapSaver implements Runnable {
    private final String path;
    private final Bitmap bitmap;

    BitmapSaver(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        BitmapUtils.cacheBitmap(path, bitmap);
        File file = new File(path);
        // An existing file is never overwritten, even when it holds a different picture.
        if (file.exists()) {
            return;
        }
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            LogUtil.info("BitmapSaver", path + ": " + e);
        }
    }
}

/*
 * Runs on a worker thread. It makes sure the file exists, downloading it from url when needed,
 * then decodes it with BitmapUtils, stores it in the BitmapUtils cache and sends it to the
 * handler.
 */
package com.caldelor.android.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one picture: from its file, after downloading url into that file when it is missing,
 * then hands it to the handler (null when it could not be had).
 */
class BitmapLoadTask implements Runnable {
    private final BitmapLoadHandler handler;
    private final String path;
    private final String url;

    BitmapLoadTask(BitmapLoadHandler handler, String path, String url) {
        this.handler = handler;
        this.path = path;
        this.url = url;
    }

    @Override
    public void run() {
        File file = new File(path);
        // An existing file is used as it is; with a null url a missing file is still decoded and
        // handed on.
        if (!file.exists() && url != null) {
            download(file);
        }
        Bitmap bmp = BitmapUtils.decodeSampledBitmap(path, null);
        BitmapUtils.cacheBitmap(path, bmp);
        // The bitmap travels in obj with what set to 0, whether or not decoding succeeded.
        handler.sendMessage(handler.obtainMessage(0, bmp));
    }

    private void download(File file) {
        // Writing to ".part" and renaming only after a full read means path never holds a
        // half-written picture; a failure deletes the partial file.
        File part = new File(path + ".part");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // A non-200 answer leaves no file, and run goes on to decode the missing path.
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1;) {
                out.write(b, 0, n);
            }
            out.close();
            in.close();
            conn.disconnect();
            part.renameTo(file);
        } catch (Exception e) {
            part.delete();
            LogUtil.info("BitmapLoadTask", url + ": " + e);
        }
    }
}

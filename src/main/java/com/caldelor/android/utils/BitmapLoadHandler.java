/*
 * Receives a decoded Bitmap in message.obj on the Looper thread this handler was built on, and
 * passes it with its fixed path to the listener. A null object or a null listener makes it do
 * nothing.
 */
package com.caldelor.android.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class BitmapLoadHandler extends Handler {
    private final BitmapUtils.DataListener callback;
    private final String path;

    BitmapLoadHandler(BitmapUtils.DataListener dataListener, String path) {
        callback = dataListener;
        this.path = path;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.obj != null) {
            Bitmap bitmap = (Bitmap) message.obj;
            if (callback != null) {
                callback.onLoaded(bitmap, path);
            }
        }

    }
}

/*
 * Thin static wrappers over android.util.Log at debug, info, error and verbose levels, most of
 * them under the fixed tag "17read", plus a short toast.
 */
package com.caldelor.android.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Log and toast helpers; a null message is logged as "null".
 */
public class LogUtil {
    private static final String TAG = "17read";

    public static void log() {
        Log.d(TAG, "");
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    /** Logs the caller's stack. */
    public static void printTrace() {
        // The Throwable is created only to capture the current stack, which Log prints after the
        // message.
        Log.d(TAG, "trace", new Throwable());
    }

    public static void showToast(Context context, String msg) {
        // Toast.makeText needs a thread with a Looper, so this must be called from one, usually
        // the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

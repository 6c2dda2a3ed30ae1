/*
 * Formats epoch milliseconds with a new SimpleDateFormat on each call, so callers on different
 * threads never share a formatter.
 */
package com.caldelor.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtils {

    /** millis as "yyyy-MM-dd HH:mm:ss" in the local time zone. */
    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}

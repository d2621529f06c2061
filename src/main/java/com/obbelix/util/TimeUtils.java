/*
 * Static aliases over the inherited DateFormatter clock and formatters; the two Context overloads
 * of the month formatter ignore their context and call formatYearMonth(millis).
 */
package com.obbelix.util;

import android.content.Context;

import com.obbelix.comm.DateFormatter;

/**
 * DateFormatter under the names the older pages use.
 */
public class TimeUtils extends DateFormatter {

    public static long getCurrentMillis() {
        return currentTimeMillis();
    }

    public static long getCurrentTimeMillis() {
        return currentTimeMillis();
    }

    public static String formatMonth(Context context, long millis) {
        return formatYearMonth(millis);
    }

    public static String formatYearMonth(Context context, long millis) {
        return formatYearMonth(millis);
    }

    /** e.g. "05-03 14:07". */
    public static String formatTime(Context context, long millis) {
        // Month and day come before hours and minutes, with no year and a 24-hour clock.
        return format("MM-dd HH:mm", millis);
    }
}

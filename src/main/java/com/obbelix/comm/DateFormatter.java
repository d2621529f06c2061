/*
 * Reads the app clock through DateUtil and turns millisecond times into text with SimpleDateFormat
 * patterns in the China locale; the three clock methods are one reading under different names.
 */
package com.obbelix.comm;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current time, and times shown as dates.
 */
public class DateFormatter {

    public static long currentTimeMillis() {
        return DateUtil.getCurObbelixTime();
    }

    public static long getCurrentTime() {
        return DateUtil.getCurObbelixTime();
    }

    public static long now() {
        return DateUtil.getCurObbelixTime();
    }

    protected static String format(String pattern, long millis) {
        // Builds a new SimpleDateFormat on each call, because instances are not thread-safe; the
        // time is shown in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** e.g. "2016-05-03". */
    public static String formatDate(Context context, long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** e.g. "2016-05-03 14:07"; date and time split at the space. */
    public static String formatDateTime(Context context, long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /** e.g. "2016年5月". */
    public static String formatYearMonth(long millis) {
        // The month has no leading zero, so May gives 5 and December gives 12.
        return format("yyyy年M月", millis);
    }

    public static String formatMonth(long millis) {
        return formatYearMonth(millis);
    }
}

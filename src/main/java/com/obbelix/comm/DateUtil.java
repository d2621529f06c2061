package com.obbelix.comm;

/**
 * The clock the app's requests and records are stamped with.
 */
public class DateUtil {

    /** Milliseconds since the epoch. */
    public static long getCurObbelixTime() {
        return System.currentTimeMillis();
    }
}

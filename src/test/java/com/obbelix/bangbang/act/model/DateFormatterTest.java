/*
 * Checks how DateFormatter labels the month of a timestamp given as a string of seconds: the
 * current month gets its own label, any other month a year-and-month label, and a string that
 * won't parse falls back to the epoch.
 */
package com.obbelix.bangbang.act.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    @Test
    public void monthHeadersOfThePointsList() {
        // The default zone is fixed before the formatter is built, so that the epoch falls in
        // January 1970 rather than in December 1969.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateFormatter formatter = new DateFormatter();
        // The formatter reads seconds, so milliseconds are divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("本月", formatter.formatMonth(String.valueOf(now)));
        Calendar cal = Calendar.getInstance();
        cal.set(2015, Calendar.MARCH, 10);
        assertEquals("2015年3月", formatter.formatMonth(String.valueOf(cal.getTimeInMillis() / 1000)));
        // unparsable input is the epoch
        assertEquals("1970年1月", formatter.formatMonth("x"));
    }
}

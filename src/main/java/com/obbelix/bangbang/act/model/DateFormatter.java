/*
 * Turns a timestamp string, counted in seconds, into display text: a month label, a day label, or
 * an hour-and-minute time. Each method parses the string and loads it into targetCal as
 * milliseconds. It then compares targetCal with currentCal, which is reset to the present on every
 * call. Both calendars and both formats are instance fields that every call reuses. Text that is
 * not a number is treated as 0, so it formats as the epoch in the default time zone.
 */
package com.obbelix.bangbang.act.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFormatter
{
    Calendar currentCal = Calendar.getInstance();
    Calendar targetCal = Calendar.getInstance();

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());

    /**
     * Returns the 本月 label when the target is in the current year and month. For another month of
     * this year it returns just the month number plus 月, and otherwise year, month number and 月.
     * Calendar months count from 0, hence the +1. For example, with now at month index 4 and a
     * target at month index 1 of the same year, the result is 2月.
     */
    public String formatMonth(String time)
    {
        StringBuffer buffer = new StringBuffer();
        long dateTime = 0;
        try
        {
            currentCal.setTimeInMillis(System.currentTimeMillis());
            dateTime = Long.parseLong(time);
        }
        catch (NumberFormatException e)
        {
        }
        // Multiplies by 1000 because the input is in seconds while Calendar takes milliseconds.
        targetCal.setTimeInMillis(dateTime * 1000);
        boolean isYearEqual = currentCal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR);
        boolean isMonthEqual = currentCal.get(Calendar.MONTH) == targetCal.get(Calendar.MONTH);
        if (isYearEqual & isMonthEqual)
        {
            buffer.append("本月");
        }
        else if (isYearEqual)
        {
            buffer.append(targetCal.get(Calendar.MONTH) + 1);
            buffer.append("月");
        }
        else
        {
            buffer.append(targetCal.get(Calendar.YEAR));
            buffer.append("年");
            buffer.append(targetCal.get(Calendar.MONTH) + 1);
            buffer.append("月");
        }
        return buffer.toString();
    }

    public String formatDay(String time)
    {
        StringBuffer buffer = new StringBuffer();
        long dateTime = 0;
        try
        {
            currentCal.setTimeInMillis(System.currentTimeMillis());
            dateTime = Long.parseLong(time);
        }
        catch (NumberFormatException e)
        {
        }
        targetCal.setTimeInMillis(dateTime * 1000);

        boolean isYearEqual = currentCal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR);
        // DAY_OF_YEAR alone would match the same day in any year, so the year test is needed as
        // well.
        boolean isDayEqual = currentCal.get(Calendar.DAY_OF_YEAR) == targetCal.get(Calendar.DAY_OF_YEAR);
        if (isYearEqual & isDayEqual)
        {
            buffer.append("今天");
        }
        else
        {
            buffer.append(dateFormat.format(targetCal.getTime()));
        }
        return buffer.toString();
    }

    public String formatTime(String time)
    {
        StringBuffer buffer = new StringBuffer();
        long dateTime = 0;
        try
        {
            currentCal.setTimeInMillis(System.currentTimeMillis());
            dateTime = Long.parseLong(time);
        }
        catch (NumberFormatException e)
        {
        }
        targetCal.setTimeInMillis(dateTime * 1000);
        // The H pattern has no leading zero, so five past nine in the morning gives 9:05, while
        // evening hours run up to 23.
        buffer.append(timeFormat.format(targetCal.getTime()));
        return buffer.toString();
    }
}

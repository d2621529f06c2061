/*
 * Writes events into the system calendar through the com.android.calendar content provider.
 * addCandenlerEvent inserts an event into the first calendar the provider returns and tags it with
 * a fixed description. It adds a 30-minute reminder when the ObbelixSetting flag is on, and shows
 * a toast if no calendar exists. updateCanlendarEvent later scans all events for that tag, deletes
 * the ended ones and adds or removes reminders on the rest through the private helpers, which look
 * reminders up by event_id.
 */
package com.obbelix.bangbang.comm.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;
import com.obbelix.bangbang.common.ObbelixSetting;

public class CanlendarUtils {
    public static final String[] REMINDERS_COLUMNS = new String[]{"_id", "event_id", "minutes", "method"};
    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";

    /**
     * Inserts a 30-minute reminder only when the event has none, so repeated updates with
     * remind=true do not stack duplicates; a null cursor skips the insert.
     */
    private static void addReminder(Context context, long eventId) {
        Cursor query = context.getContentResolver().query(Uri.parse(remindersUri), REMINDERS_COLUMNS, "event_id=?", new String[]{"" + eventId}, null);
        if (query != null && query.getCount() <= 0) {
            query.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put("event_id", eventId);
            contentValues.put("method", 1);
            contentValues.put("minutes", 30);
            context.getContentResolver().insert(Uri.parse(remindersUri), contentValues);
        } else if (query != null) {
            query.close();
        }
    }

    public static void addCandenlerEvent(Context context, String title, String startTime, String endTime) {
        Cursor query = context.getContentResolver().query(Uri.parse(calendarsUri), null, null, null, null);
        // Only the first calendar row is used; an empty or null result falls through to the toast
        // branch.
        if (query != null && query.getCount() > 0) {
            query.moveToFirst();
            String calendarId = query.getString(query.getColumnIndex("_id"));
            query.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", title);
            // events created by this app are recognized by this description
            contentValues.put("description", "xuebajun");
            contentValues.put("calendar_id", calendarId);
            Calendar calendar = Calendar.getInstance();
            // Array entries feed Calendar.set as year, month, day, hour and minute, so seconds and
            // milliseconds stay at the current time's values; a null array from either parse skips
            // the insert without any toast.
            int[] startArray = ClassLiveTimeFormat.getTimeArrar(startTime);
            if (startArray != null) {
                calendar.set(startArray[0], startArray[1], startArray[2], startArray[3], startArray[4]);
                long start = calendar.getTime().getTime();
                int[] endArray = ClassLiveTimeFormat.getTimeArrar(endTime);
                if (endArray != null) {
                    calendar.set(endArray[0], endArray[1], endArray[2], endArray[3], endArray[4]);
                    long end = calendar.getTime().getTime();
                    contentValues.put("dtstart", start);
                    contentValues.put("dtend", end);
                    contentValues.put("hasAlarm", 1);
                    contentValues.put("eventStatus", 1);
                    contentValues.put("eventTimezone", TimeZone.getDefault().getID());
                    // The insert returns the new event's URI, and its last path segment is the
                    // numeric id that the reminder row links to.
                    long eventId = Long.parseLong(context.getContentResolver().insert(Uri.parse(eventsUri), contentValues)
                            .getLastPathSegment());
                    // A freshly inserted event has no reminders, so no lookup is done before
                    // inserting one here.
                    if (ObbelixSetting.getLiveSubjectCanlendar()) {
                        ContentValues reminderValues = new ContentValues();
                        reminderValues.put("event_id", eventId);
                        reminderValues.put("method", 1);
                        reminderValues.put("minutes", 30);
                        context.getContentResolver().insert(Uri.parse(remindersUri), reminderValues);
                    }
                }
            }
        } else {
            if (query != null) {
                query.close();
            }
            // Shown when the provider has no calendar to hold the event.
            Toast.makeText(context, "没有账户，请先添加账户", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes each of the event's reminder rows one at a time by _id; a null cursor does nothing.
     */
    private static void removeReminders(Context context, long eventId) {
        Cursor query = context.getContentResolver().query(Uri.parse(remindersUri), REMINDERS_COLUMNS, "event_id=?", new String[]{"" + eventId}, null);
        if (query != null) {
            if (query.getCount() > 0) {
                while (query.moveToNext()) {
                    context.getContentResolver().delete(Uri.parse(remindersUri), "_id=" + query.getString(query.getColumnIndex("_id")), null);
                }
            }
            query.close();
        }
    }

    /**
     * Walks all events but touches only those tagged "xuebajun". Ended ones are deleted. For the
     * rest, remind=true ensures one reminder and remind=false removes all reminders.
     */
    public static void updateCanlendarEvent(Context context, boolean remind) {
        Cursor query = context.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);
        if (query != null) {
            if (query.getCount() > 0) {
                while (query.moveToNext()) {
                    // Events are found only by the description written in addCandenlerEvent, so
                    // changing that text in only one of the two places loses track of events
                    // created earlier.
                    if ("xuebajun".equals(query.getString(query.getColumnIndex("description")))) {
                        long dtEnd = query.getLong(query.getColumnIndex("dtend"));
                        long eventId = query.getLong(query.getColumnIndex("_id"));
                        // Ended events are deleted whatever remind is; dtend is compared in epoch
                        // milliseconds, the unit addCandenlerEvent stores.
                        if (dtEnd < System.currentTimeMillis()) {
                            context.getContentResolver().delete(ContentUris.withAppendedId(Uri.parse(eventsUri), eventId), null, null);
                        } else if (remind) {
                            addReminder(context, eventId);
                        } else {
                            removeReminders(context, eventId);
                        }
                    }
                }
            }
            query.close();
        }
    }
}

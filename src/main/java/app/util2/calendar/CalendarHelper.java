/*
 * Writes an event and its alert reminder into the calendar provider in two inserts: first the
 * event row, then a reminder row that points at the new event's id. The target calendar is the
 * first row that the Calendars query returns. The return code tells the caller which step failed.
 */
package app.util2.calendar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.TimeZone;

/**
 * Inserts events with a reminder into the device's first calendar. The caller holds
 * WRITE_CALENDAR.
 */
public class CalendarHelper {

    /**
     * Returns 0 when the event and its reminder were inserted, -1 when the device has no
     * calendar and -2 when the insert failed.
     */
    public static int insertEvent(Activity activity, CalendarEvent event) {
        ContentResolver resolver = activity.getContentResolver();
        // The query has no sort order, so the calendar chosen depends on the provider's row order
        // and the device's accounts.
        long calendarId = findCalendarId(resolver);
        if (calendarId < 0) return -1;

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.DESCRIPTION, event.description);
        values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
        values.put(CalendarContract.Events.DTSTART, event.startMillis);
        // The provider needs a time zone for every event, and the device's current zone is used.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        if (TextUtils.isEmpty(event.rule)) {
            values.put(CalendarContract.Events.DTEND, event.endMillis);
        } else {
            // A recurring event takes a duration instead of an end time.
            long seconds = Math.max(0, (event.endMillis - event.startMillis) / 1000);
            // For example, a start at 10:00 and an end at 11:30 give 5400 seconds, stored as
            // P5400S. An end before the start is clamped to P0S.
            values.put(CalendarContract.Events.DURATION, "P" + seconds + "S");
            values.put(CalendarContract.Events.RRULE, event.rule);
        }
        // HAS_ALARM marks the event as having reminders, so the reminder inserted below takes
        // effect.
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        // insert returns the URI of the new row, whose last segment is the event id, or null on
        // failure.
        Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null) return -2;

        ContentValues reminder = new ContentValues();
        // parseLong expects the numeric row id that ends the provider's event URIs.
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.MINUTES, event.reminderMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // If the reminder insert fails, the event row stays in the calendar without an alert, and
        // the caller gets -2.
        if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) return -2;
        return 0;
    }

    private static long findCalendarId(ContentResolver resolver) {
        // Only the _ID column is fetched. try-with-resources closes the cursor and skips closing
        // when the query returns null.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getLong(0);
        }
        // -1 means no calendar, and insertEvent passes it on as its own -1.
        return -1;
    }
}

/*
 * Static helpers that write to and delete from the Android calendar through the ContentResolver.
 * insertEvent finds a calendar with getPrimaryCalendarId, inserts the event, reads the new id from
 * the returned URI, adds a reminder and writes the id back into the event. deleteEvents removes
 * events one by one by id.
 */
package app.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.List;

public class CalendarProvider {

    /**
     * Only the calendar _ID column is fetched.
     */
    private static final String[] ID_PROJECTION = new String[]{CalendarContract.Calendars._ID};

    /**
     * The reminder alerts the given number of minutes before the event starts, using METHOD_ALERT.
     */
    private static void insertReminder(Context context, long eventId, int minutes) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.MINUTES, minutes);
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    public static void deleteEvents(Context context, List<Long> eventIds) {
        // Null or empty input does nothing; each id is deleted with its own request.
        if (eventIds != null && !eventIds.isEmpty()) {
            for( long id: eventIds) {
                Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
                context.getContentResolver().delete(deleteUri, null, null);
            }
        }
    }

    /**
     * Uses the first row the calendars query returns; -1 means no calendar was found or no
     * resolver was available.
     */
    public static long getPrimaryCalendarId(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        // A null resolver yields a null cursor, which falls through to -1.
        Cursor c = cr == null ? null : cr.query(uri, ID_PROJECTION, null, null, null);
        long id = -1;
        if (c != null && c.moveToNext()) {
            id = c.getLong(0);
        }
        if (c != null) {
            c.close();
        }
        return id;
    }

    public static boolean insertEvent(Context context, CalendarEvent event) {
        long calId = CalendarProvider.getPrimaryCalendarId(context);
        // Without a calendar nothing is inserted and false is returned.
        if (calId < 0) {
            return false;
        }
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, event.getStartTime());
        if (event.isRecurring()) {
            // Daily repetition, e.g. repeat count 5 gives FREQ=DAILY;COUNT=5.
            values.put(CalendarContract.Events.RRULE, "FREQ=DAILY;COUNT=" + event.getRepeatCount());
            // A recurring event takes DURATION and no DTEND, so the end time is turned into a duration here.
            values.put(CalendarContract.Events.DURATION, "PT" + ((event.getEndTime() - event.getStartTime()) / 1000) + "S");
        } else {
            // Only one-off events get DTEND.
            values.put(CalendarContract.Events.DTEND, event.getEndTime());
        }
        values.put(CalendarContract.Events.TITLE, event.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
        values.put(CalendarContract.Events.CALENDAR_ID, calId);
        // Uses the device's default time zone id.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

        // The id is taken from the URI's last segment, e.g. a URI ending in /events/42 gives 42.
        if (uri != null && uri.getLastPathSegment() != null) {
            // get the event ID that is the last element in the Uri
            long eventID = Long.parseLong(uri.getLastPathSegment());

            // The reminder is added before the id is stored on the event; the reminder insert's
            // result is not checked.
            insertReminder(context, eventID, event.getReminderMinutes());
            event.setCalendarEventId(eventID);
            return true;
        }
        return false;
    }
}

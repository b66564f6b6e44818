/*
 * Process-wide entry point that keeps the system calendar and the local event table in step.
 * Adding writes to the calendar first and stores locally only on success; deleting reads the local
 * ids, clears the table, then removes those ids from the calendar.
 */
package app.calendar;

import android.content.Context;

import com.zalsabex.android.calendar.CalendarEventDatabase;

import java.util.List;

public class CalendarEventManager {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile CalendarEventManager instance;
    private Context context;

    private CalendarEventManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
    }

    public static CalendarEventManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CalendarEventManager.class) {
                if (instance == null) {
                    instance = new CalendarEventManager(context);
                }
            }
        }
        return instance;
    }

    public void deleteAllEvents() {
        // Ids must be read before deleteAll, since they are only known from the rows it removes.
        List<Long> ids = CalendarEventDatabase.getInstance(context)
                .calendarEventDao().getCalendarEventIds();

        CalendarEventDatabase.getInstance(context)
                .calendarEventDao().deleteAll();

        CalendarProvider.deleteEvents(context, ids);
    }

    public void addEvent(CalendarEvent.Builder eventBuilder) {
        CalendarEvent calendarEvent = new CalendarEvent(eventBuilder);

        // insertEvent sets the event's id on success, so the local row gets the calendar's id; on
        // failure nothing is stored locally.
        if (CalendarProvider.insertEvent(context, calendarEvent)) {
            CalendarEventDatabase.getInstance(context)
                    .calendarEventDao().insert(calendarEvent);
        }
    }
}

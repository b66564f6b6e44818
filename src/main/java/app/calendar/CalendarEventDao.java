/*
 * Data access contract for the locally stored copies of calendar events.
 */
package app.calendar;

import java.util.List;

public interface CalendarEventDao {

    void insert(CalendarEvent calendarEvent);

    List<Long> getCalendarEventIds();

    void deleteAll();
}

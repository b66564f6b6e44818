package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

/**
 * Stands in for material-calendarview's CalendarUtils, with the two helpers this app calls.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    public static Calendar getInstance() {
        return Calendar.getInstance();
    }

    public static int getDayOfWeek(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}

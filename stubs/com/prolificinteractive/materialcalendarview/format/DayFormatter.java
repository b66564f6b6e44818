package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Stands in for material-calendarview's DayFormatter: the label of a day cell.
 */
public interface DayFormatter {

    /**
     * The day of month as a number.
     */
    DayFormatter DEFAULT = new DayFormatter() {
        @Override
        public String format(CalendarDay day) {
            return String.valueOf(day.getDay());
        }
    };

    String format(CalendarDay day);
}

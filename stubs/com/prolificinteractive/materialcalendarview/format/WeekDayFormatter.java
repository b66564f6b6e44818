package com.prolificinteractive.materialcalendarview.format;

import java.util.Calendar;
import java.util.Locale;

/**
 * Stands in for material-calendarview's WeekDayFormatter: the label of a week day column, given
 * a {@link Calendar#DAY_OF_WEEK} value.
 */
public interface WeekDayFormatter {

    /**
     * The short week day name in the default locale.
     */
    WeekDayFormatter DEFAULT = new WeekDayFormatter() {
        @Override
        public CharSequence format(int dayOfWeek) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        }
    };

    CharSequence format(int dayOfWeek);
}

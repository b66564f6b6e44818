package com.github.sundeepk.compactcalendarview;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

/**
 * Part of the CompactCalendarView stand-in: gives the colours of the event indicators of one
 * day, asked each time the day is drawn.
 */
public interface EventProvider {

    /**
     * @return the indicator colours of the day, empty when it has none
     */
    List<Integer> getEventColors(Context context, Calendar day);
}

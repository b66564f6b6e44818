/*
 * Memoizes CalendarDay objects by millisecond key and exposes one shared, reusable Calendar that
 * callers reset before stepping through dates.
 */
package app.util;

import android.util.LongSparseArray;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;

public class CalendarDayCache {
    private LongSparseArray<CalendarDay> dayCache = new LongSparseArray<>();
    private LongSparseArray<Calendar> calendarCache = new LongSparseArray<>();
    /**
     * A single mutable Calendar handed to every caller; its value is whatever the last caller set.
     */
    private Calendar calendar = Calendar.getInstance();

    static volatile CalendarDayCache instance;
    public static CalendarDayCache getInstance() {
        if(instance == null) {
            synchronized (CalendarDayCache.class) {
                if(instance == null) {
                    instance = new CalendarDayCache();
                }
            }
        }
        return instance;
    }

    public CalendarDay getDay(long timeInMillis) {
        timeInMillis = AppHelper.toMillis(timeInMillis);
        // The key is the exact normalized millisecond value, so two instants on the same day
        // produce separate entries.
        CalendarDay cachedDay = dayCache.get(timeInMillis);
        if(cachedDay == null) {
            cachedDay = CalendarDay.from(timeInMillis);
            dayCache.put(timeInMillis, cachedDay);
        }
        return cachedDay;
    }

    public Calendar getCalendar() {
        return this.calendar;
    }

}

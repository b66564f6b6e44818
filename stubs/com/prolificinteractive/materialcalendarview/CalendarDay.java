package com.prolificinteractive.materialcalendarview;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;

/**
 * Stands in for material-calendarview's CalendarDay, written from this app's calls: one calendar
 * day (year, month as in {@link Calendar#MONTH}, day of month) made from a Calendar, a Date or a
 * millisecond time, and read back as a Calendar or Date at the start of that day.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @NonNull
    public static CalendarDay today() {
        return from(CalendarUtils.getInstance());
    }

    /**
     * Null for a null calendar, as for a null date.
     */
    public static CalendarDay from(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static CalendarDay from(Date date) {
        if (date == null) {
            return null;
        }
        return from(date.getTime());
    }

    @NonNull
    public static CalendarDay from(long timeInMillis) {
        Calendar calendar = CalendarUtils.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return from(calendar);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * A new Calendar at the start of this day, so callers may change it freely.
     */
    @NonNull
    public Calendar getCalendar() {
        Calendar calendar = CalendarUtils.getInstance();
        copyTo(calendar);
        return calendar;
    }

    @NonNull
    public Date getDate() {
        return getCalendar().getTime();
    }

    /**
     * Sets the calendar to the start of this day.
     */
    public void copyTo(Calendar calendar) {
        calendar.clear();
        calendar.set(year, month, day);
    }

    public boolean isBefore(CalendarDay other) {
        return hashCode() < other.hashCode();
    }

    public boolean isAfter(CalendarDay other) {
        return hashCode() > other.hashCode();
    }

    /**
     * The day as the number yyyyMMdd, so it is unique per day and orders like the days.
     */
    @Override
    public int hashCode() {
        return year * 10000 + (month + 1) * 100 + day;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}

/*
 * Keeps one CalendarEventDatabase per process over calendar_event.db, built on the first
 * getInstance call and returned by every later one.
 */
package com.zalsabex.android.calendar;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.calendar.CalendarEventDao;

/**
 * Room database of the events this app added to the system calendar (table calendar_event).
 */
public abstract class CalendarEventDatabase extends RoomDatabase {
    /**
     * Volatile so a thread passing the unlocked null check sees a fully built instance.
     */
    private static volatile CalendarEventDatabase instance;

    public abstract CalendarEventDao calendarEventDao();

    public static CalendarEventDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (CalendarEventDatabase.class) {
                if (instance == null) {
                    // Uses the application context, so no caller's activity is held by the
                    // instance.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            CalendarEventDatabase.class, "calendar_event.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}

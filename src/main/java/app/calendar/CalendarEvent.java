/*
 * Holds one calendar event's times, text and daily-recurrence and reminder settings, filled in
 * through the nested Builder. CalendarEventManager turns a Builder into an event, CalendarProvider
 * reads its getters to write it to the system calendar and then stores the assigned id through
 * setCalendarEventId, and the Room DAO persists only start, id, title, description and end.
 */
package app.calendar;

public class CalendarEvent {

    /**
     * Start and end are milliseconds, as passed to DTSTART and DTEND by CalendarProvider.
     */
    long startTime;
    /**
     * Stays -1 until setCalendarEventId is called, which CalendarProvider.insertEvent does only
     * after the calendar insert returns a usable URI.
     */
    long calendarEventId = -1;
    long endTime;
    String title;
    String description;
    private int repeatCount;
    private int reminderMinutes;
    private boolean recurring;

    /**
     * Leaves every field at its default, so the id is -1, the strings are null and recurring is
     * false.
     */
    public CalendarEvent() {
    }

    /**
     * The id is not part of the Builder, so a built event always starts with id -1.
     */
    public CalendarEvent(Builder builder) {
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.title = builder.title;
        this.description = builder.description;
        this.recurring = builder.recurring;
        this.repeatCount = builder.repeatCount;
        this.reminderMinutes = builder.reminderMinutes;
    }

    public long getCalendarEventId() {
        return calendarEventId;
    }

    public String getDescription() {
        return description;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getReminderMinutes() {
        return reminderMinutes;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public void setCalendarEventId(long calendarEventId) {
        this.calendarEventId = calendarEventId;
    }

    @Override
    public String toString() {
        return "CalendarEvent{" +
                "timeStamp=" + startTime +
                ", calendarEventId=" + calendarEventId +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", endTime=" + endTime +
                '}';
    }

    /**
     * Each setter returns the same Builder so calls can be chained; fields not set keep the
     * defaults below.
     */
    public static class Builder {
        /**
         * Defaults describe a one-off event with a reminder of 0 minutes.
         */
        private boolean recurring = false;
        private int repeatCount = 0;
        private int reminderMinutes = 0;
        private String description;
        private String title;
        private long endTime;
        private long startTime;

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder withEndTime(long endTimeMillis) {
            this.endTime = endTimeMillis;
            return this;
        }

        public Builder withReminderMinutes(int minutes) {
            this.reminderMinutes = minutes;
            return this;
        }

        public Builder withRecurring(boolean isRecurring) {
            this.recurring = isRecurring;
            return this;
        }

        /**
         * Only used when recurring is true, where it becomes the COUNT of a daily rule, e.g. 3
         * gives FREQ=DAILY;COUNT=3.
         */
        public Builder withRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public Builder withStartTime(long timeStamp) {
            this.startTime = timeStamp;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }
    }
}

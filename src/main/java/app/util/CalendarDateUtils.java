/*
 * Static helpers for formatting dates and for counting or shifting days, plus queries that walk up
 * to five days around a CalendarDay and ask PeriodSyncManager about each one. Day counts add the
 * time-zone offset to both instants before dividing by one day in milliseconds, so day boundaries
 * fall at local midnight rather than UTC midnight. The window queries borrow the single shared
 * Calendar from CalendarDayCache and reset it to the given day before stepping it; three of them
 * are synchronized on this class while they do so.
 */
package app.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.LocaleConfig;

import app.period.sync.PeriodSyncManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarDateUtils {

    public static String formatIsoDate(Calendar calendar) {
        if (calendar != null) {
            // Formats with the default locale and time zone; a null calendar yields the literal
            // text "null" rather than an empty string.
            return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        } else {
            return "null";
        }
    }

    // 日期文字 : 2月1日
    public static String formatDayLabel(Calendar calendar, int days) {
        if (calendar == null) {
            return "";
        }

        // Simplified Chinese uses the month-day pattern shown above; any other app locale uses its
        // abbreviated month name, such as "Feb 1".
        SimpleDateFormat sdf = LocaleConfig.isCurrentLang(Locale.SIMPLIFIED_CHINESE) ? new SimpleDateFormat("M月d日", Locale.SIMPLIFIED_CHINESE) : new SimpleDateFormat("MMM d", LocaleConfig.getAppLocale());

        // Shifts by whole 24-hour blocks, so days = 2 applied to Feb 1 at 10:00 gives an instant
        // on Feb 3 at 10:00, which is then formatted.
        long tms = calendar.getTimeInMillis() + 24L * 60 * 60 * 1000 * days;
        return sdf.format(tms);
    }

    public static String formatShortDate(Calendar calendar) {
        return formatDayLabel(calendar, 0);
    }

    // yyyy-MM-dd
    public static String formatTimestampDate(long tms) {
        try {
            // The input is first normalized by AppHelper.toMillis; any exception is printed and an
            // empty string is returned instead.
            tms = AppHelper.toMillis(tms);
            return new SimpleDateFormat("yyyy-MM-dd").format(tms);

        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return "";

    }


    /// 日期增加天数
    public static Date addDaysToDate(Date d, int mDays) {
        // A null date counts from the epoch, so the result is just the offset; a negative mDays
        // moves backwards.
        long tms = d != null ? d.getTime() : 0;
        long result = (24L * 60L * 60L * 1000L * mDays) + tms;
        return new Date(result);
    }

    /// 获取日期相差天数
    public static int daysBetweenCalendars(Calendar c1, Calendar c2) {
        if (c1 == null || c2 == null) {
            return 0;
        }
        // Adding the zone and DST offsets turns each UTC instant into local wall-clock millis, so
        // both days are measured from the same local midnight.
        long tms1 = c1.getTimeInMillis() + c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET);
        long tms2 = c2.getTimeInMillis() + c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET);
        final long days = 1000L * 60L * 60L * 24L;
        // Integer division truncates toward zero: c1 two days and six hours after c2 gives 2, and
        // c1 thirty hours before c2 gives -1.
        return (int) ((tms1 - tms2) / days);
    }
    // 获取日期相差天数 c1, -c2
    public static int daysBetweenDays(CalendarDay c1, CalendarDay c2) {
        // Positive when c1 is later; if either argument is null the result is 0.
        return c1 != null && c2 != null ? daysBetweenCalendars(c1.getCalendar(), c2.getCalendar()) : 0;
    }


    public static int daysBetweenDates(Date c1, Date c2) {
        if (c1 == null || c2 == null) {
            return 0;
        }
        // Uses the same scheme as daysBetweenCalendars, but the offsets come from the device
        // default zone at each instant rather than from a Calendar.
        long tms1 = c1.getTime() + TimeZone.getDefault().getOffset(c1.getTime());
        long tms2 = c2.getTime() + TimeZone.getDefault().getOffset(c2.getTime());
        final long days = 1000L * 60L * 60L * 24L;
        return (int) ((tms1 - tms2) / days);
    }

    public static int daysBetweenMillis(long tms1, long tms2) {
        TimeZone zone = TimeZone.getDefault();
        // Offsets are taken per instant, so a DST change between the two times is still corrected;
        // dividing by 86,400,000 truncates toward zero.
        return (int) ((tms1 + zone.getOffset(tms1) - tms2 - zone.getOffset(tms2)) / 86400000L);
    }

    public static CalendarDay plusDays(CalendarDay d, int days) {
        return CalendarDay.from(addDaysToDate(d.getDate(), days));
    }

    public static CalendarDay minusDays(CalendarDay d, int days) {
        // Cloning keeps the calendar's zone and settings and replaces only its millis, so d's own
        // calendar is left untouched.
        final Calendar dt = (Calendar) d.getCalendar().clone();
        final long timeInMillis = d.getCalendar().getTimeInMillis();
        long ms = timeInMillis - days * (3600 * 24 * 1000L);
        dt.setTimeInMillis(ms);
        return CalendarDay.from(dt);
    }

    /**
     * Synchronized on the class because it rewrites the one Calendar shared through
     * CalendarDayCache; it checks the five days before d, not d itself.
     */
    public synchronized static boolean hasMarkWithinPast5Days(CalendarDay d) {
        Calendar calendar = CalendarDayCache.getInstance().getCalendar();
        calendar.setTimeInMillis(d.getCalendar().getTimeInMillis());
        for(int i = 1;i <= 5;i++) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            CalendarDay day = CalendarDayCache.getInstance().getDay(calendar.getTimeInMillis());
            if(PeriodSyncManager.INSTANCE.hasMarkedState(day)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPeriodNearby(CalendarDay d) {
        Calendar calendar = CalendarDayCache.getInstance().getCalendar();
        calendar.setTimeInMillis(d.getCalendar().getTimeInMillis());
        int count = 0;
        for(int i = 1;i <= 5;i++) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            CalendarDay day = CalendarDay.from(calendar);
            // Days are checked newest first. A compact-first or compact-third day ends the search
            // at once, while compact-second days are only counted, and the else-if chain counts
            // each day at most once.
            if(PeriodSyncManager.INSTANCE.isCompactFirst(day)) return true;
            else if(PeriodSyncManager.INSTANCE.isCompactThird(day)) return true;
            else if(PeriodSyncManager.INSTANCE.isCompactSecond(day)) count++;

            // Three compact-second days among the five are enough; when none of these conditions
            // holds, the answer falls back to whether d itself is marked.
            if(count > 2) return true;
        }
        return PeriodSyncManager.INSTANCE.isMarked(d);
    }

    /**
     * Mirrors the past check, covering d+1 through d+5.
     */
    public synchronized static boolean hasMarkWithinNext5Days(CalendarDay d) {
        Calendar calendar = CalendarDayCache.getInstance().getCalendar();
        calendar.setTimeInMillis(d.getCalendar().getTimeInMillis());
        for(int i = 1;i <= 5;i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            CalendarDay day = CalendarDayCache.getInstance().getDay(calendar.getTimeInMillis());
            if(PeriodSyncManager.INSTANCE.hasMarkedState(day)) {
                return true;
            }
        }
        return false;
    }

    public synchronized static boolean hasMarkWithinNextDays(CalendarDay d, int alarmCount) {
        Calendar calendar = CalendarDayCache.getInstance().getCalendar();
        calendar.setTimeInMillis(d.getCalendar().getTimeInMillis());
        // Walks from d+1 to d+alarmCount; a count of zero or less checks nothing and returns
        // false.
        for(int i = 1;i <= alarmCount;i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            CalendarDay day = CalendarDayCache.getInstance().getDay(calendar.getTimeInMillis());
            if(PeriodSyncManager.INSTANCE.hasMarkedState(day)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSameDay(long tms1, long tms2) {
        // Compares the yyyy-MM-dd strings in the default time zone, so two instants match when
        // they fall on the same local calendar date.
        SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date(tms1);
        Date d2 = new Date(tms2);
        return smf.format(d1).equals(smf.format(d2));
    }

}

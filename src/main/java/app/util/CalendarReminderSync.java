/*
 * Rebuilds the device calendar reminders from scratch. syncReminders collects the enabled user
 * reminders and, only when the reminder with uid 0 is among them, adds up to five computed cycle
 * reminders, each dated from PeriodSyncManager and PeriodCalculator state and given a 9:00 remind
 * time. It then removes earlier events, both through CalendarEventManager and by scanning the
 * calendar provider for titles ending in the marker suffix. Finally it inserts one event for each
 * item still in the future, appending the marker to every title so the next sync can find and
 * delete it.
 */
package app.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Instances;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.alarm.ReminderAlarmItems;
import app.alarm.ReminderAlarmItems.AlarmItem;
import app.calendar.CalendarEvent;
import app.calendar.CalendarEventManager;
import model.TabItem;
import app.period.PeriodCalculator;
import app.period.sync.AppRepositories;
import app.period.sync.PeriodSyncManager;
import tab.TabRegistry;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.local.model.RemindTime;
import co.melrenex.pinkbird.local.model.UserRemind;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class CalendarReminderSync {
    // 当前经期开始后第 10 天的提醒
    private static ReminderAlarmItems.AlarmItem buildReminderWithin10Days() {
        Calendar now = CalendarUtils.getInstance();
        CalendarDay today = CalendarDay.from(now);
        // If no period start is found, or the start is not a compact-first day, there is no
        // reminder.
        CalendarDay periodStartDay = PeriodCalculator.INSTANCE.findCurrentPeriodStart(today);
        if (periodStartDay == null) {
            return null;
        }
        if (!PeriodSyncManager.INSTANCE.isCompactFirst(periodStartDay)) {
            return null;
        }
        Calendar calendar = null;
        // Counts the days from the period start to today. A start three days ago gives 3, so the
        // reminder is dated start + 10, seven days from now; a count of 11 or more gives no
        // reminder.
        int days = CalendarDateUtils.daysBetweenDays(today, periodStartDay);
        if (days <= 10) {
            calendar = CalendarDateUtils.plusDays(periodStartDay, 10).getCalendar();
        }
        AlarmItem result = null;
        if(calendar != null) {
            RemindTime remindTime = new RemindTime();
            remindTime.setHour(9);
            remindTime.setMin(0);

            String title = App.context.getString(R.string.app_name);
            String message = App.context.getString(R.string.period_start) + ". " + App.context.getString(R.string.reminder_try);
            result = AlarmItem.FACTORY.create(400, calendar, remindTime, title, message);
        }
        return result;

    }
    private static ReminderAlarmItems.AlarmItem buildOvulationReminder() {
        Calendar now  = CalendarUtils.getInstance();
        Calendar yesterday = CalendarDateUtils.minusDays(CalendarDay.from(now), 1).getCalendar();
        PeriodSyncManager syncManager = PeriodSyncManager.INSTANCE;
        // If yesterday was already compact-first, the reminder is dated today; if today is the
        // first compact-first day, it moves to tomorrow; otherwise there is no reminder.
        if(!syncManager.isCompactFirst(CalendarDay.from(yesterday))) {
            if(syncManager.isCompactFirst(CalendarDay.from(now))) {
                now = CalendarDateUtils.plusDays(CalendarDay.from(now), 1).getCalendar();
            } else {
                now = null;
            }
        }
        AlarmItem result = null;
        if(now != null) {
            RemindTime remindTime = new RemindTime();
            remindTime.setHour(9);
            remindTime.setMin(0);

            String title = App.context.getString(R.string.app_name);
            // One of two message variants is picked at random on each call, so repeated syncs may
            // produce different text.
            String top = App.context.getString(new Random().nextBoolean() ? R.string.ovulation_start_output : R.string.ovulation_start_output_2);
            String message = top + ". " + App.context.getString(R.string.reminder_try);

            result = AlarmItem.FACTORY.create(200, now, remindTime, title, message);
        }
        return result;
    }
    // 易受孕期开始
    private static ReminderAlarmItems.AlarmItem buildPeriodStartReminder() {
        Calendar now  = CalendarUtils.getInstance();
        Calendar yesterday = CalendarDateUtils.minusDays(CalendarDay.from(now), 1).getCalendar();
        PeriodSyncManager syncManager = PeriodSyncManager.INSTANCE;
        // Applies the same yesterday/today test as the ovulation reminder, but to fertile-start
        // days.
        if(!syncManager.isFertileStart(CalendarDay.from(yesterday))) {
            if(syncManager.isFertileStart(CalendarDay.from(now))) {
                now = CalendarDateUtils.plusDays(CalendarDay.from(now), 1).getCalendar();
            } else {
                now = null;
            }
        }
        AlarmItem result = null;
        if(now != null) {
            RemindTime remindTime = new RemindTime();
            remindTime.setHour(9);
            remindTime.setMin(0);

            String title = App.context.getString(R.string.app_name);
            String top = App.context.getString(R.string.fertile_start);
            String message = top + ". " + App.context.getString(R.string.reminder_try);

            result = AlarmItem.FACTORY.create(300, now, remindTime, title, message);
        }
        return result;

    }
    // 预期经期开始前两天
    private static ReminderAlarmItems.AlarmItem buildLateReminder() {
        PeriodSyncManager periodSyncManager = PeriodSyncManager.INSTANCE;
        Calendar periodStartCalendar = periodSyncManager.getPeriodStartCalendar();

        // Moves the predicted start two days earlier, in place, on the returned calendar; a null
        // calendar means there is no prediction and no reminder.
        if(periodStartCalendar != null) periodStartCalendar.add(Calendar.DAY_OF_MONTH, -2);
        // 当前时间
        Calendar now = CalendarUtils.getInstance();
        AlarmItem rightNow = null;
        if(periodStartCalendar != null) {
            Calendar remindCalendar = periodStartCalendar;
            // before() compares full instants, so the reminder is kept only while its computed
            // instant is not earlier than now.
            if(!remindCalendar.before(now)) {
                String title = App.context.getString(R.string.app_name);
                RemindTime remindTime = new RemindTime();
                remindTime.setHour(9);
                remindTime.setMin(0);
                String top = App.context.getString(R.string.period_reminder_2) ;

                String message = top + ". " + App.context.getString(R.string.reminder_try);
                rightNow = AlarmItem.FACTORY.create(100, remindCalendar, remindTime, title, message);
            }
        }
        return rightNow;

    }

    // 当前经期开始后第 12 天的提醒
    private static ReminderAlarmItems.AlarmItem buildReminderWithin12Days() {
        Calendar now = CalendarUtils.getInstance();
        CalendarDay today = CalendarDay.from(now);
        CalendarDay periodStartDay = PeriodCalculator.INSTANCE.findCurrentPeriodStart(today);
        if (periodStartDay == null) {
            return null;
        }
        if (!PeriodSyncManager.INSTANCE.isCompactFirst(periodStartDay)) {
            return null;
        }
        Calendar calendar = null;
        // Applies the same window rule as the 10-day reminder with a 12-day limit: a start five
        // days ago gives 5 and a reminder seven days ahead.
        int days = CalendarDateUtils.daysBetweenDays(today, periodStartDay);
        if (days <= 12) {
            calendar = CalendarDateUtils.plusDays(periodStartDay, 12).getCalendar();
        }



        AlarmItem result = null;
        if(calendar != null) {
            RemindTime remindTime = new RemindTime();
            remindTime.setHour(9);
            remindTime.setMin(0);

            String title = App.context.getString(R.string.app_name);
            String top = App.context.getString(new Random().nextBoolean() ? R.string.reminder_after_12days_content_1 : R.string.reminder_after_12days_content_2);

            String message = top + ". " + App.context.getString(R.string.reminder_try);

            result = AlarmItem.FACTORY.create(500, calendar, remindTime, title, message);
        }
        return result;

    }

    private static Collection<? extends AlarmItem> buildAllReminders() {
        List<AlarmItem> list = new ArrayList<>();

        // Each builder returns null when its condition does not hold; only non-null items are
        // kept, in this order.
        AlarmItem alarmItem = buildLateReminder();
        if (alarmItem != null) list.add(alarmItem);

        alarmItem = buildOvulationReminder();
        if (alarmItem != null) list.add(alarmItem);

        alarmItem = buildPeriodStartReminder();
        if (alarmItem != null) list.add(alarmItem);

        alarmItem = buildReminderWithin10Days();
        if (alarmItem != null) list.add(alarmItem);

        alarmItem = buildReminderWithin12Days();
        if (alarmItem != null) list.add(alarmItem);

        return list;
    }

    private static void deleteAppCalendarEvents() {
        ContentResolver cr;
        final String[] EVENT_PROJECTION = new String[]{
                Instances._ID,
                Instances.TITLE,
                Instances.DESCRIPTION,
        };
        // Without calendar read permission the scan is skipped and earlier marked events stay in
        // place.
        if (ContextCompat.checkSelfPermission(App.instance, Manifest.permission.READ_CALENDAR) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        cr = App.context.getContentResolver();
        // Queries every event the provider exposes, with no selection, and filters by title in
        // code.
        Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        List<Long> list = new ArrayList<>();
        do {
            long id = cursor.getLong(0);
            String title = cursor.getString(1);
            Log.d("pinkBird::", "Id: " + id + "\t" + "Title: " + title + "\t" + "Description: " + cursor.getString(2));
            // Only titles ending with the marker appended by syncReminders are collected for
            // deletion.
            if(title != null && title.endsWith("#Pinkbird#")) {
                list.add(id);
            }
        } while (cursor.moveToNext());

        // Deletion runs after the scan finishes; a failed delete is ignored so the rest still run,
        // and the cursor is closed afterwards.
        for(long id : list) {
            Uri deleteUri = null;
            deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
            Log.d("pinkBird::", "Delete Event: " + id);
            try {
                App.context.getContentResolver().delete(deleteUri, null, null);
            } catch (Exception e) {
                // nop
            }
        }
        cursor.close();

    }

    private static Context getAppContext() {
        Context ctx = ActivityContextHolder.getInstance().getActivityContext();
        // Uses the held activity while it is still alive, otherwise the application context.
        return ctx == null ? App.context : ctx;
    }

    public static String getTabTitle(int uid) {
        Context context = getAppContext();
        if (context == null) {
            return "";
        }
        // uid is used directly as an index into the tab registry; an out-of-range value yields an
        // empty title.
        if(uid >= 0 && uid < TabRegistry.tabs.length) {
            TabItem item = TabRegistry.tabs[uid];
            return context.getString(item.getTitleResId());
        }
        return "";
    }

    public static String buildEventDescription(int uid) {
        Context context = getAppContext();
        if (context == null) {
            return "";
        }
        String title = getTabTitle(uid);
        String template = context.getString(R.string.reminder_try);
        // The result has the form "<tab title>. <reminder text>" followed by the marker.
        return title + ". " + template + "#Pinkbird#";
    }

    public static void syncReminders() {

        List<AlarmItem> list = new ArrayList<>();
        // Reads the LiveData's current value without observing it, so reminders that have not
        // loaded yet are treated as absent.
        List<UserRemind> userReminds = AppRepositories.INSTANCE.getUserRemindLiveData().getValue();

        boolean hasDefault = false;
        if(userReminds != null) {
            for(UserRemind userRemind : userReminds) {
                // A null enable flag counts as disabled.
                if (userRemind != null && AppHelper.unboxBoolOr(userRemind.getEnable(), false)) {
                    list.addAll(AlarmItem.FACTORY.createFromRemind(userRemind));
                    if(userRemind.getUid() == 0) hasDefault = true;
                }
            }
        }

        // Without an enabled uid 0 reminder, the computed cycle reminders are skipped entirely.
        if(hasDefault) {
            list.addAll(buildAllReminders());
        }

        // Both deletions share one try, so an exception in the first skips the provider scan;
        // insertion still proceeds either way.
        try {
            CalendarEventManager.getInstance(App.context).deleteAllEvents();
            deleteAppCalendarEvents();
        } catch (Exception e) {
            // Nop
        }
        for (AlarmItem item : list) {
            // Items whose time has passed are dropped, except uid 5, which is inserted as a
            // recurring event whatever its time.
            boolean validReminder = item != null && (item.getTimeMillis() > System.currentTimeMillis() || item.getUid() == 5);
            if(validReminder) {
                // 事件标题以 #Pinkbird# 结尾，便于之后识别并删除
                if(TextUtils.isEmpty(item.getContent())) {
                    // Empty content is replaced by a description built from the tab title, which
                    // already carries the marker; other content gets the marker only if it lacks
                    // it.
                    item.setContent(buildEventDescription(item.getUid()));
                } else if(!item.getContent().endsWith("#Pinkbird#")) {
                    item.setContent(item.getContent() + "#Pinkbird#");
                }
                try {
                    // Start and end are the same instant with a zero-minute alert; a failure
                    // inserting one item is ignored and the loop moves on to the next.
                    CalendarEvent.Builder builder = new CalendarEvent.Builder()
                            .withStartTime(item.getTimeMillis())
                            .withEndTime(item.getTimeMillis())
                            .withTitle(item.getContent())
                            .withDescription(item.getContent())
                            .withRecurring(item.getUid() == 5)
                            .withRepeatCount(7)
                            .withReminderMinutes(0);
                    CalendarEventManager.getInstance(App.context).addEvent(builder);
                } catch (Exception e) {
                    // Nop
                }
            }
        }
    }
}

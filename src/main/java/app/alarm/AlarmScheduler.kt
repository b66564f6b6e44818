/*
 * Reacts to reminder, profile and user-remind changes by cancelling the pending window alarm and
 * re-running calendar sync. The sync runs on AsyncTask's serial executor when both calendar
 * permissions are held; otherwise AlarmService is started. scheduleAlarmWindow sets one window
 * alarm for the first given item and carries all item ids in the intent extras. That alarm and
 * cancelAlarmService share request code 100 and the LaunchRemindServiceActivity target, so
 * cancelling reaches the alarm set last. scheduleAll does not set alarms: it hands each non-null
 * item straight to ReminderNotifier.
 */
package app.alarm

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import app.alarm.ReminderAlarmItems.AlarmItem
import app.period.sync.AppRepositories
import app.util.CalendarPermissions
import app.util.CalendarReminderSync
import app.util.DebugLog
import app.util.ReminderNotifier
import co.melrenex.pinkbird.activity.LaunchRemindServiceActivity
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.service.AlarmService

object AlarmScheduler {
    /**
     * PendingIntent matching ignores extras, so an intent without the id list still matches the
     * one scheduleAlarmWindow registered. Any exception is printed and swallowed.
     */
    private fun cancelAlarmService() {
        try {
            val intent = Intent(App.context, LaunchRemindServiceActivity::class.java)
            val pi =
                PendingIntent.getActivity(App.context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            (App.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pi)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun toIdList(list: List<AlarmItem>): java.util.ArrayList<String> {
        val ids = ArrayList<String>()
        for (item in list) {
            ids.add(item.id)
        }
        return ids
    }

    /**
     * A null or empty emission only logs; any non-empty list triggers a refresh.
     */
    private fun onRemindListChanged(list: List<*>?) {
        DebugLog.logDebug(this, "data-init: observeForever notify change:  registerRemindServiceMonitor")
        if (!list.isNullOrEmpty()) {
            refreshAlarms()
        }
    }

    private fun onProfileChanged(profile: UserProfile?) {
        if (profile != null) {
            refreshAlarms()
        }
    }

    private fun onAlarmListChanged(alarmList: List<UserRemind?>?) {
        if (!alarmList.isNullOrEmpty()) {
            refreshAlarms()
        }
    }

    /**
     * The pending window alarm is cancelled before sync starts, so an alarm for data that has
     * since changed is not left behind.
     */
    private fun refreshAlarms() {
        cancelAlarmService()
        syncCalendarService(App.context)
    }

    /**
     * A null or empty list does nothing. Null elements are passed on, and scheduleItem skips them
     * by returning false.
     */
    fun scheduleAll(alarms: ArrayList<AlarmItem?>?) {
        if (alarms != null && alarms.size > 0) {
            for (alarm in alarms) {
                scheduleItem(alarm)
            }
        }
    }

    /**
     * observeForever has no lifecycle owner, so these observers stay registered. Each further call
     * adds another set, and every change then refreshes once per set.
     */
    fun observeData() {
        AppRepositories.remindLiveData.observeForever { onRemindListChanged(it) }
        AppRepositories.profileLiveData.observeForever { onProfileChanged(it) }
        AppRepositories.userRemindLiveData.observeForever { onAlarmListChanged(it) }
    }

    /**
     * Precondition: alarmItems must not be empty, because alarmItems[0] throws on an empty list.
     * Only the first item's uid and time choose the alarm, so callers pass a group that shares one
     * time, such as the result of getUpcomingAlarmItems. The method always returns true.
     */
    fun scheduleAlarmWindow(alarmItems: List<AlarmItem>): Boolean {
        cancelAlarmService()
        val intent = Intent(App.context, LaunchRemindServiceActivity::class.java)
        val ids = toIdList(alarmItems)
        val bundle = Bundle()
        bundle.putStringArrayList("alarm_item_Ids", ids)
        intent.putExtras(bundle)
        val pendingIntent =
            PendingIntent.getActivity(App.context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager =
            App.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmItem = alarmItems[0]
        // Custom-defined reminders (uid 5) wake the device within a short window
        val trigger =
            if (alarmItem.uid == 5) AlarmManager.RTC_WAKEUP else AlarmManager.RTC
        // uid 5 gets a 120000 ms window with RTC_WAKEUP. Other uids get 1800000 ms with RTC, which
        // does not wake a sleeping device.
        val window =
            if (alarmItem.uid == 5) 1000L * 60 * 2 else 1000L * 60 * 30
        alarmManager.setWindow(trigger, alarmItem.timeMillis, window, pendingIntent)
        return true
    }

    fun syncCalendarService(context: Context) {
        try {
            if (CalendarPermissions.hasPermissions(
                    context,
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
                )
            ) {
                // The serial executor runs queued syncs one at a time, in the order they were
                // submitted.
                AsyncTask.SERIAL_EXECUTOR.execute { runCalendarSync() }
            } else {
                val intent = Intent(context, AlarmService::class.java)
                context.startService(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun nextRequestCode(): Int {
        // nanoTime can be negative, and Long % keeps the dividend's sign, so the code can be
        // negative. Its magnitude stays below Int.MAX_VALUE, so toInt does not truncate.
        return (System.nanoTime() % Int.MAX_VALUE).toInt()
    }

    /**
     * A null item returns false and no notification is shown.
     */
    private fun scheduleItem(alarmTime: AlarmItem?): Boolean {
        if (alarmTime != null) {
			ReminderNotifier.showReminderNotification(
				nextRequestCode(),
				alarmTime.uid,
                alarmTime.title,
                alarmTime.content
            )
            return true
        }
        return false
    }

    private fun runCalendarSync() {
        CalendarReminderSync.syncReminders()
    }
}

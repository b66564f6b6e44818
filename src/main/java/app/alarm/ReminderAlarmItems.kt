/*
 * Computes reminder AlarmItems from two sources: enabled user reminds, and up to five built-in
 * cycle reminders set for 9:00. createFromRemind maps each parsed day token to a fixed uid and a
 * calendar from PeriodSyncManager. collectUserRemindItems reads userRemindLiveData's current value
 * and appends buildDefaultItems. Every lookup recomputes the whole list, and ids take the form
 * "uid-timeMillis". getAlarmItemsByIds therefore finds an item only if recomputation yields the
 * same uid and time again. getUpcomingAlarmItems sorts the list and keeps the items that share the
 * earliest future time.
 */
package app.alarm

import android.util.Log
import app.period.PeriodCalculator
import app.period.sync.AppRepositories
import app.period.sync.PeriodSyncManager
import app.remind.RemindHelper
import app.util.CalendarDateUtils
import app.util.DebugLog
import app.util.UiUtils
import app.util.randomElement
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.local.model.RemindTime
import co.melrenex.pinkbird.local.model.UserRemind
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Random

object ReminderAlarmItems {
    /**
     * id is fixed at construction from uid and timeMillis. content is mutable but is not part of
     * id.
     */
    class AlarmItem(
        val uid: Int,
        val timeMillis: Long,
        val title: String,
        var content: String
    ) {
		override fun toString(): String =
			"uid: $uid, time: $timeMillis, title: $title, content: $content"

        companion object FACTORY {
            fun create(
                uid: Int,
                calendar: Calendar?,
                remindTime: RemindTime,
                title: String?,
                content: String?
            ): AlarmItem? {
                // Returns null when uid is negative, which is how unknown day tokens (uid left at
                // -1) are dropped.
                if (uid < 0 || calendar == null || title == null || content == null) {
                    return null
                }
                // This mutates the calendar it was given, and seconds and milliseconds are left as
                // they were. Example: a calendar at 14:15:30 with RemindTime 9:00 becomes
                // 09:00:30.
                calendar[Calendar.HOUR_OF_DAY] = remindTime.hour
                calendar[Calendar.MINUTE] = remindTime.min
                return AlarmItem(uid, calendar.timeInMillis, title, content)
            }

            fun createFromRemind(remind: UserRemind?): List<AlarmItem> {
                if (remind == null) return emptyList<AlarmItem>()
                val times = RemindHelper.parseRemindTimes(remind.time)
                val result: MutableList<AlarmItem> = ArrayList()
                // A null result from parseRemindTimes yields an empty list. Each time is resolved
                // on its own, so one remind can give several items.
                if (times != null) for (remindTime in times) {
                    var cal: Calendar?
                    var uid = -1
                    when (remindTime.day) {
                        "*" -> {
                            // "*" means today, with uid 5, which AlarmScheduler treats as a custom
                            // reminder with a 2-minute wake-up window.
                            uid = 5
                            cal = CalendarDay.today().getCalendar()
                        }

                        "{ps}" -> {
                            uid = 0
                            cal = PeriodSyncManager.getPeriodStartCalendar()
                        }

                        "{pe}" -> {
                            uid = 1
                            cal = PeriodSyncManager.getNextCalendar()
                        }

                        "{os}" -> {
                            uid = 2
                            cal = PeriodSyncManager.getFertileCalendar()
                        }

                        "{od}" -> {
                            uid = 3
                            cal = PeriodSyncManager.getOvulationCalendar()
                        }

                        "{oe}" -> {
                            uid = 4
                            cal = PeriodSyncManager.getPreviousCalendar()
                        }

                        else -> {
                            // Unsupported tokens keep uid -1, so create returns null and the time
                            // is skipped.
                            cal = null
                            Log.e(
                                "pinkBird::",
                                "parseAlarmItems->the day\'s format is not support: " + remindTime.day
                            )
                        }
                    }
                    val item = create(uid, cal, remindTime, remind.title, remind.content)
                    if (item != null) {
                        result.add(item)
                    }
                }
                return result
            }
        }

        /**
         * Example: uid 5 at 123456 ms gives "5-123456".
         */
        val id: String = uid.toString() + "-" + timeMillis
    }

    // Earlier items first; items at the same time ordered by descending uid
    private fun compareAlarmItems(lhs: AlarmItem, rhs: AlarmItem): Int {
        if (lhs.timeMillis == rhs.timeMillis) {
            // Example: uids 500 and 100 at the same time give 100 - 500 = -400, so 500 sorts
            // first.
            return rhs.uid - lhs.uid
        }
        // The Long remainder keeps the sign of the time difference and fits in an Int, so the sign
        // decides the order.
        return ((lhs.timeMillis - rhs.timeMillis) % Int.MAX_VALUE).toInt()
    }

    private const val defaultHour = 9
    private const val defaultMinute = 0
    /**
     * This applies only when the current period start passes isCompactFirst and
     * daysBetweenDays(today, start) is at most 10. The reminder is then set 10 days after that
     * start, with uid 400.
     */
    private fun buildPredictedPeriodAlarm(): AlarmItem? {
        val today = CalendarUtils.getInstance()
        val currentPeriod =
            PeriodCalculator.findCurrentPeriodStart(CalendarDay.from(today)) ?: return null
        if (!PeriodSyncManager.isCompactFirst(currentPeriod)) return null
        var cal: Calendar? = null
        if (CalendarDateUtils.daysBetweenDays(CalendarDay.from(today), currentPeriod) <= 10) cal =
            CalendarDateUtils.plusDays(currentPeriod, 10).getCalendar()
        if (cal != null) {
            val time = RemindTime()
            time.hour = defaultHour
            time.min = defaultMinute
            val title = UiUtils.getStringRes(R.string.reminder_prompt_default_title)
            val content = UiUtils.getStringRes(R.string.text_pre_period)
            return AlarmItem.create(
                400,
                cal,
                time,
                title,
                content
            )
        }
        return null
    }

    /**
     * If yesterday passes isCompactFirst, the reminder is today; otherwise, if today passes, it is
     * tomorrow. Either way it uses uid 200 and one of two messages picked at random.
     */
    private fun buildMenstrualCheckAlarm(): AlarmItem? {
        val today = CalendarUtils.getInstance()
        var cal: Calendar? = null
        if (PeriodSyncManager.isCompactFirst(
                CalendarDay.from(
                    CalendarDateUtils.minusDays(
                        CalendarDay.from(today),
                        1
                    ).getCalendar()
                )
            )
        ) cal =
            today else if (PeriodSyncManager.isCompactFirst(CalendarDay.from(today))) cal =
            CalendarDateUtils.plusDays(CalendarDay.from(today), 1).getCalendar()
        if (cal != null) {
            val time = RemindTime()
            time.hour = defaultHour
            time.min = defaultMinute
            val title = UiUtils.getStringRes(R.string.reminder_prompt_default_title)
            val content = getStringByIds(
                R.string.reminder_prompt_preMenstruation_1,
                R.string.reminder_prompt_preMenstruation_2
            )
            return AlarmItem.create(200, cal, time, title, content)
        }
        return null
    }

    /**
     * This mirrors buildMenstrualCheckAlarm but tests isFertileStart and uses uid 300.
     */
    private fun buildOvulationAlarm(): AlarmItem? {
        val today = CalendarUtils.getInstance()
        var cal: Calendar? = null
        if (PeriodSyncManager.isFertileStart(
                CalendarDay.from(
                    CalendarDateUtils.minusDays(
                        CalendarDay.from(today),
                        1
                    ).getCalendar()
                )
            )
        ) cal =
            today else if (PeriodSyncManager.isFertileStart(CalendarDay.from(today))) cal =
            CalendarDateUtils.plusDays(CalendarDay.from(today), 1).getCalendar()
        if (cal != null) {
            val time = RemindTime()
            time.hour = defaultHour
            time.min = defaultMinute
            val title = UiUtils.getStringRes(R.string.reminder_prompt_default_title)
            val content = UiUtils.getStringRes(R.string.reminder_prompt_ovulation)
            return AlarmItem.create(300, cal, time, title, content)
        }
        return null
    }

    private fun buildPeriodStartAlarm(): AlarmItem? {
        val period = PeriodSyncManager.getPeriodStartCalendar()
        if (period != null) {
            // The target is two days before the period start.
            period.add(Calendar.DAY_OF_MONTH, -2)
            // This check runs before create sets 9:00, so it compares using the calendar's own
            // time of day. A result in the past can still be returned, and getUpcomingAlarmItems
            // later skips it.
            if (!period.before(CalendarUtils.getInstance())) {
                val title = UiUtils.getStringRes(R.string.reminder_prompt_default_title)
                val time = RemindTime()
                time.hour = defaultHour
                time.min = defaultMinute
                val content = UiUtils.getStringRes(R.string.reminder_prompt_menstruation)
                return AlarmItem.create(
                    100,
                    period,
                    time,
                    title,
                    content
                )
            }
        }
        return null
    }

    /**
     * This follows the same rule as buildPredictedPeriodAlarm, but with a 12-day limit and offset
     * and uid 500.
     */
    private fun buildLatePeriodAlarm(): AlarmItem? {
        val today = CalendarUtils.getInstance()
        val currentPeriod =
            PeriodCalculator.findCurrentPeriodStart(CalendarDay.from(today)) ?: return null
        if (!PeriodSyncManager.isCompactFirst(currentPeriod)) return null
        var cal: Calendar? = null
        if (CalendarDateUtils.daysBetweenDays(CalendarDay.from(today), currentPeriod) <= 12) cal =
            CalendarDateUtils.plusDays(
                currentPeriod,
                12
            ).getCalendar()
        if (cal != null) {
            val time = RemindTime()
            time.hour = defaultHour
            time.min = defaultMinute
            val title = UiUtils.getStringRes(R.string.reminder_prompt_default_title)
            val ramdom = Random()
            val msges = intArrayOf(
                R.string.reminder_prompt_period_late_1,
                R.string.reminder_prompt_period_late_2
            )
            // nextBoolean chooses either message with equal chance.
            val content = UiUtils.getStringRes(msges[if (ramdom.nextBoolean()) 0 else 1])
            return AlarmItem.create(
                500,
                cal,
                time,
                title,
                content
            )
        }
        return null
    }

    private fun collectUserRemindItems(): ArrayList<AlarmItem> {
        val data = ArrayList<AlarmItem>()
        val userReminds =
            AppRepositories.userRemindLiveData.getValue()
        if (!userReminds.isNullOrEmpty()) {
            val enables = ArrayList<UserRemind>()
            for (remind in userReminds) {
                // A null enable counts as disabled, just like false.
                if (remind.enable == true) {
                    enables.add(remind)
                }
            }
            for (remind in enables) {
                val alarmItems = AlarmItem.createFromRemind(remind)
                if (alarmItems.isNotEmpty()) {
                    data.addAll(alarmItems)
                }
            }
        }
        DebugLog.logDebug(this, "computeAlarmItems$data")
        // User items come first and built-in items follow. The order does not matter to callers,
        // which sort or filter the list.
        data.addAll(buildDefaultItems())
        return data
    }

    private fun buildDefaultItems(): ArrayList<AlarmItem> {
        val items = ArrayList<AlarmItem>()
        val startAlarm = buildPeriodStartAlarm()
        if (startAlarm != null) items.add(startAlarm)
        val stableAlarm = buildMenstrualCheckAlarm()
        if (stableAlarm != null) items.add(stableAlarm)
        val ovulationAlarm = buildOvulationAlarm()
        if (ovulationAlarm != null) items.add(ovulationAlarm)
        val predictedAlarm = buildPredictedPeriodAlarm()
        if (predictedAlarm != null) items.add(predictedAlarm)
        val lateAlarm = buildLatePeriodAlarm()
        if (lateAlarm != null) items.add(lateAlarm)
        return items
    }

    /**
     * Ids that no longer match after recomputation are dropped without notice. The result follows
     * the order of collectUserRemindItems, not the order of alarmIds.
     */
    fun getAlarmItemsByIds(alarmIds: ArrayList<String>): ArrayList<AlarmItem> {
        DebugLog.logDebug(this, "getAlarmItemById")
        val allItems = collectUserRemindItems()
        val matched = ArrayList<AlarmItem>()
        for (item in allItems) {
            if (alarmIds.contains(item.id)) {
                matched.add(item)
            }
        }
        return matched
    }

    // Returns the upcoming items that share the earliest trigger time
    fun getUpcomingAlarmItems(): List<AlarmItem?>? {
        // Returns null only when nothing was computed. When every item is in the past, it returns
        // an empty list.
        val data = collectUserRemindItems()
        if (data.isEmpty()) return null
        Collections.sort(data) { lhs: AlarmItem, rhs: AlarmItem ->
			compareAlarmItems(lhs, rhs)
		}
        var target: AlarmItem? = null
        val result: MutableList<AlarmItem> = ArrayList()
        val now = System.currentTimeMillis()
        var i = 0
        val size = data.size
        // Because the list is sorted, the first item not before now becomes the target, and the
        // items equal to it are next to it. The result is therefore one group with the same time,
        // ordered by descending uid.
        while (i < size) {
            val item = data[i]
            if (item.timeMillis < now) {
                i++
                continue
            }
            if (target == null) {
                target = item
                result.add(item)
            } else if (target.timeMillis == item.timeMillis) {
                result.add(item)
            }
            i++
        }
        return result
    }

    /**
     * Returns the text of one of the given string resources, picked by randomElement.
     */
    private fun getStringByIds(vararg resIds: Int): String =
		UiUtils.getStringRes(resIds.randomElement())
}

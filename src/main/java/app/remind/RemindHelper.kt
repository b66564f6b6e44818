package app.remind

import android.text.TextUtils
import app.util.UiUtils
import co.melrenex.pinkbird.local.model.RemindTime
import co.melrenex.pinkbird.local.model.UserRemind
import tab.TabRegistry

/**
 * UserRemind.time holds the remind's times cron-style, "min hour day" per time, joined by ';'.
 */
object RemindHelper {

    /**
     * Example: times (0, 8, "*") and (30, 21, "{ps}") give "0 8 *;30 21 {ps}".
     */
    fun formatRemindTimes(times: List<RemindTime>): String =
        times.joinToString(";") { "${it.min} ${it.hour} ${it.day}" }

    /** A remind with no stored time gets the default one (08:00 every day). */
    fun parseRemindTimes(time: String?): MutableList<RemindTime> {
        val times = ArrayList<RemindTime>()
        if (!TextUtils.isEmpty(time)) {
            for (item in time!!.split(";")) {
                // A double space gives an empty part, so "0  8 *" has four parts and is skipped.
                val parts = item.trim().split(" ")
                if (parts.size == 3) {
                    // A min or hour that is not a number throws NumberFormatException.
                    times.add(RemindTime(parts[0].toInt(), parts[1].toInt(), parts[2]))
                }
            }
        }
        if (times.isEmpty()) times.add(RemindTime())
        return times
    }

    fun getTimes(remind: UserRemind): MutableList<RemindTime> = parseRemindTimes(remind.time)

    fun getRemindTimes(remind: UserRemind): MutableList<RemindTime> = getTimes(remind)

    /**
     * An empty list stores "", which parseRemindTimes reads back as the single default time.
     */
    fun setTimes(remind: UserRemind, times: List<RemindTime>) {
        remind.time = formatRemindTimes(times)
    }

    fun saveRemindTimes(remind: UserRemind, times: List<RemindTime>) = setTimes(remind, times)

    /**
     * A null list gives null; if several reminds share a uid, the first one wins.
     */
    fun findRemind(reminds: List<UserRemind>?, uid: Int): UserRemind? = reminds?.firstOrNull { it.uid == uid }

    fun findRemindById(reminds: List<UserRemind>?, uid: Int): UserRemind? = findRemind(reminds, uid)

    /** The day of each kind's time, as ReminderAlarmItems reads it back: the cycle day it falls on, the pill every day. */
    private val KIND_DAYS = arrayOf("{ps}", "{pe}", "{os}", "{od}", "{oe}", "*")

    /** A new remind is off, has the default time on its kind's day and the kind's title as its title and default text. */
    fun createRemind(uid: Int): UserRemind =
        UserRemind(false, buildContent(uid, null), buildContent(uid, null), formatRemindTimes(listOf(RemindTime(day = KIND_DAYS[uid]))), System.currentTimeMillis(), uid)

    /**
     * uid indexes KIND_DAYS and TabRegistry.tabs, so it must be a kind id from 0 to 5.
     */
    fun createDefaultRemind(uid: Int): UserRemind = createRemind(uid)

    /** The remind's own text, or the kind's default text when it has none. */
    fun buildContent(uid: Int, content: String?): String =
        if (TextUtils.isEmpty(content)) UiUtils.getStringRes(TabRegistry.tabs[uid].titleRes) else content!!

    fun describeContent(uid: Int, content: String?): String = buildContent(uid, content)

    /** Fields that incoming leaves null keep the stored remind's value. */
    fun merge(existing: UserRemind, incoming: UserRemind): UserRemind = existing.copy(
        enable = incoming.enable ?: existing.enable,
        title = incoming.title ?: existing.title,
        content = incoming.content ?: existing.content,
        time = incoming.time ?: existing.time,
        timestamp = incoming.timestamp ?: existing.timestamp
    )
}

/*
 * Models one day's log entry and answers two questions about it. getCompactState turns a nonzero
 * state into a code from 11 to 13, based on marks in the five days before and after the date.
 * isRecorded decides whether the entry holds any data. hasNote decides whether a note counts,
 * which depends on account preferences and on a note cache.
 */
package co.melrenex.pinkbird.local.model

import android.text.TextUtils
import androidx.annotation.Keep
import app.util.AppHelper
import app.util.AppPrefs
import app.util.CalendarDateUtils
import app.util.CalendarDayCache
import app.util.KeyValueCache
import com.prolificinteractive.materialcalendarview.CalendarDay

@Keep
data class UserRecord constructor(
    var date: Long,
    var state: Int? = 0,
    var mf: Int? = 0,
    var mood: Int? = 0,
    var vd: Int? = 0,
    var exercise: Int? = 0,
    var other: Int? = 0,
    var symptom: Int? = 0,
    var sex: Int? = 0,
    var drug: Boolean? = false,
    var temp: Float = 0f,
    var weight: Float = 0f,
    var note: String = "",
    var timestamp: Long? = 0L
) {
    /**
     * Unlike the primary constructor, this one passes date through AppHelper.toSeconds; toString
     * reverses that with AppHelper.toMillis.
     */
    constructor(date: Long) : this(
        date = AppHelper.toSeconds(date),
        state = 0,
        mf = 0,
        mood = 0,
        vd = 0,
        exercise = 0,
        other = 0,
        symptom = 0,
        sex = 0,
        drug = false,
        temp = 0f,
        weight = 0f,
        note = "",
        timestamp = 0L
    )

    constructor() : this(0L)

    /**
     * A null state also enters this branch, since null != 0. No marks on either side gives 11, and
     * marks only in the past five days give 13. Marks only in the next five give 11, and marks on
     * both sides give 12.
     */
    fun getCompactState(): Int? {
        return if (state != 0) {
            val day = CalendarDayCache.getInstance().getDay(date)
            when {
                !CalendarDateUtils.hasMarkWithinNext5Days(day)
                        && !CalendarDateUtils.hasMarkWithinPast5Days(day)
                -> 11
                !CalendarDateUtils.hasMarkWithinNext5Days(day) -> 13
                !CalendarDateUtils.hasMarkWithinPast5Days(day) -> 11
                else -> 12
            }
        } else state
    }

    /**
     * With withState false, state is ignored. A null Int field fails its == 0 test and so counts
     * as recorded, while a null drug counts as empty.
     */
    fun isRecorded(withState : Boolean = true) : Boolean =
            if (withState && state != 0) {
                true
            } else
                !(mf == 0 && mood == 0 && symptom == 0 && sex == 0 && drug != true
                        && temp == 0f && weight == 0f && !hasNote(note)
                        && vd == 0 && exercise == 0 && other == 0)


    companion object {
        // Without an account value, a note only counts when it is also found in the note cache.
        fun hasNote(note: String): Boolean = if (!TextUtils.isEmpty(AppPrefs.getAccount())
    ) !TextUtils.isEmpty(note) else !TextUtils.isEmpty(note) && !TextUtils.isEmpty(
            KeyValueCache
                .getInstance("cacheNotes")
                .getString(note)
    )
    }

    /**
     * The date is printed as a CalendarDay rather than as the raw stored number.
     */
    override fun toString(): String =
        "UserRecord::" +
                "date:${CalendarDay.from(AppHelper.toMillis(date))}, " +
                "state:$state, " +
                "mf:$mf, " +
                "mood:$mood, " +
                "symptom:$symptom, " +
                "sex:$sex, " +
                "drug:$drug, " +
                "timestamp:$timestamp, " +
                "temp:$temp, " +
                "weight:$weight, " +
                "note:$note, " +
                "vd:$vd, " +
                "exercise:$exercise, " +
                "other:$other"
}

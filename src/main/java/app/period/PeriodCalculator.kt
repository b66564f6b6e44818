/*
 * Works out period and ovulation dates from the day-keyed user records in MensesDataProvider,
 * using the provider's cycle and period lengths. Most queries begin in findPeriodBounds, which
 * finds the recorded period start on or before a day and a matching recorded end. That start is
 * then carried forward by whole cycles (alignToCycle, buildPeriodData), and ovulation dates are
 * counted back LUTEAL_DAYS from the next predicted start. There are two families of day state:
 * period states 11–13, which are also the compact states stored on records, and ovulation states
 * 1–4 from getCycleStatus. The object holds no state of its own, and every call reads the provider
 * again.
 */
package app.period

import android.util.Pair
import android.util.SparseArray
import co.melrenex.pinkbird.bean.PeriodBriefInfo
import co.melrenex.pinkbird.bean.PeriodData
import co.melrenex.pinkbird.calculator.MensesDataProvider
import co.melrenex.pinkbird.local.model.UserRecord
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.abs
import app.date.DateUtil
import app.util.CalendarDateUtils

object PeriodCalculator {
    /**
     * The ovulation day sits this many days before the next period start. The fertile window runs
     * from 5 days before it to 4 days after it, 10 days in all.
     */
    private const val LUTEAL_DAYS = 14
    private const val OVULATION_BEFORE_DAYS = 5  // 排卵日前5天
    private const val OVULATION_AFTER_DAYS = 4   // 排卵日后4天

    /**
     * getPeriodDayState returns 0 or 11–13, and getCycleStatus returns 0–4. isPeriodStart and
     * isPeriodEnd compare stored record states against 11 and 13, so those two values must match
     * what the records hold.
     */
    private const val DAY_STATE_NO_PERIOD = 0
    private const val DAY_STATE_OVULATION_START = 1
    private const val DAY_STATE_OVULATION = 2
    private const val DAY_STATE_OVULATION_DAY = 3
    private const val DAY_STATE_OVULATION_END = 4
    private const val DAY_STATE_PERIOD_START = 11
    private const val DAY_STATE_PERIOD_DAY = 12
    private const val DAY_STATE_PERIOD_END = 13

    /**
     * Returns today when the aligned period start falls on today, and otherwise that start plus
     * one cycle. Returns null when no recorded start exists on or before today.
     */
    fun getPeriodStart(): CalendarDay? {
        val today = CalendarDay.today()
        val periodStart = findCurrentPeriodStart(today) ?: return null
        val cycleLength = MensesDataProvider.getCycleLength()
        return if (periodStart != today) {
            CalendarDateUtils.plusDays(periodStart, cycleLength)
        } else {
            periodStart
        }
    }

    fun getPeriodEnd(): CalendarDay? {
        val today = CalendarDay.today()
        val periodStart = findCurrentPeriodStart(today) ?: return null
        val periodLength = MensesDataProvider.getPeriodLength()
        val cycleLength = MensesDataProvider.getCycleLength()
        // Example: start at day 0 with periodLength 5 gives an end at day 4. If today is day 6,
        // the end has passed, so day 4 + cycleLength is returned.
        val periodEnd = CalendarDateUtils.plusDays(periodStart, periodLength - 1)
        return if (periodEnd.isBefore(today)) {
            CalendarDateUtils.plusDays(periodEnd, cycleLength)
        } else {
            periodEnd
        }
    }

    fun getOvulationStart(): CalendarDay? {
        val today =  CalendarDay.today()
        val periodStart = findCurrentPeriodStart(today) ?: return null
        val cycleLength = MensesDataProvider.getCycleLength()
        // With a cycle of 28 the ovulation day is start + 14 and the window opens at start + 9.
        // Once that day has passed, start + 37, the next cycle's opening, is returned instead.
        val ovulationDay = CalendarDateUtils.plusDays(periodStart, cycleLength - LUTEAL_DAYS)
        val ovulationStart = CalendarDateUtils.minusDays(ovulationDay, OVULATION_BEFORE_DAYS)
        return if (ovulationStart.isBefore(today)) {
            CalendarDateUtils.plusDays(ovulationStart, cycleLength)
        } else {
            ovulationStart
        }
    }

    fun getOvulationEnd(): CalendarDay? {
        val today = CalendarDay.today()
        val periodStart = findCurrentPeriodStart(today) ?: return null
        val cycleLength = MensesDataProvider.getCycleLength()
        val ovulationDay = CalendarDateUtils.plusDays(periodStart, cycleLength - LUTEAL_DAYS)
        // The window closes four days after the ovulation day, which is start + 18 for a 28-day
        // cycle.
        val ovulationEnd = CalendarDateUtils.plusDays(ovulationDay, OVULATION_AFTER_DAYS)
        return if (ovulationEnd.isBefore(today)) {
            CalendarDateUtils.plusDays(ovulationEnd, cycleLength)
        } else {
            ovulationEnd
        }
    }

    fun getOvulationDay(): CalendarDay? {
        val today =  CalendarDay.today()
        val periodStart = findCurrentPeriodStart(today) ?: return null
        val cycleLength = MensesDataProvider.getCycleLength()
        // Rolled forward by exactly one cycle once it lies before today, so it is never earlier
        // than today.
        val ovulationDay = CalendarDateUtils.plusDays(periodStart, cycleLength - LUTEAL_DAYS)
        return if (ovulationDay.isBefore(today)) {
            CalendarDateUtils.plusDays(ovulationDay, cycleLength)
        } else {
            ovulationDay
        }
    }

    /**
     * Takes the latest recorded start on or before queryDay and moves it forward by whole cycles
     * to the start of the cycle that contains queryDay. Returns null when findPeriodBounds finds
     * no start.
     */
    fun findCurrentPeriodStart(queryDay: CalendarDay): CalendarDay? {
        val records = MensesDataProvider.periodRecordsByDay
        val bounds = findPeriodBounds(queryDay, records, MensesDataProvider.getCycleLength())
        val start = bounds.first ?: return null
        return alignToCycle(queryDay, start, MensesDataProvider.getCycleLength())
    }

    /**
     * Returns the raw recorded bounds with no cycle alignment. The second value stays null when no
     * end record lies within one cycle length of the start.
     */
    fun getUserRecordPeriod(queryDay: CalendarDay): Pair<CalendarDay?, CalendarDay?>? {
        val bounds = findPeriodBounds(
            queryDay,
            MensesDataProvider.periodRecordsByDay,
            MensesDataProvider.getCycleLength()
        )
        return if (bounds.first == null) null else bounds
    }

    fun getPeriodDayState(day: CalendarDay): Int {
        val records = MensesDataProvider.periodRecordsByDay
        val bounds = findPeriodBounds(day, records, MensesDataProvider.getCycleLength())
        val start = bounds.first ?: return DAY_STATE_NO_PERIOD
        val periodLength = MensesDataProvider.getPeriodLength()
        val cycleLength = MensesDataProvider.getCycleLength()
        val alignedStart = alignToCycle(day, start, cycleLength)
        val end = bounds.second

        return classifyDay(alignedStart, end, day, cycleLength, periodLength)
    }

    /**
     * Example: with the anchor 40 days before day and a cycle of 28, the remainder is 12, so day
     * minus 12 (anchor + 28) is returned. A day exactly on a cycle boundary is returned unchanged.
     * A cycleLength of 0 makes the % throw ArithmeticException.
     */
    private fun alignToCycle(
        day: CalendarDay,
        anchor: CalendarDay,
        cycleLength: Int
    ): CalendarDay {
        val diff = CalendarDateUtils.daysBetweenDays(day, anchor)
        val remainder = diff % cycleLength
        if (remainder == 0) return day
        return CalendarDateUtils.minusDays(day, remainder)
    }

    private fun classifyDay(
        start: CalendarDay,
        end: CalendarDay?,
        day: CalendarDay,
        cycleLength: Int,
        periodLength: Int
    ): Int {
        // A recorded end that is later than the start and fewer than LUTEAL_DAYS after it takes
        // precedence. In that case only days inside that recorded span count as period days, and
        // the span is not repeated in later cycles.
        if (end != null && end.isAfter(start)) {
            if (CalendarDateUtils.daysBetweenDays(end, start) < LUTEAL_DAYS) {
                return when (day) {
                    start -> DAY_STATE_PERIOD_START
                    end -> DAY_STATE_PERIOD_END
                    else -> if (day.isAfter(start) && day.isBefore(end)) {
                        DAY_STATE_PERIOD_DAY
                    } else {
                        DAY_STATE_NO_PERIOD
                    }
                }
            }
        }

        // Otherwise the period is projected into every cycle, and the day's position within its
        // cycle decides the state. Example with periodLength 5: index 0 is the start, 1–3 are
        // period days, 4 is the end, and 5 onward is no period.
        val dayIndex = CalendarDateUtils.daysBetweenDays(day, start) % cycleLength
        if (dayIndex == 0) {
            return DAY_STATE_PERIOD_START
        }
        val endOffset = periodLength - 1
        return when {
            dayIndex < endOffset -> DAY_STATE_PERIOD_DAY
            dayIndex == endOffset -> DAY_STATE_PERIOD_END
            else -> DAY_STATE_NO_PERIOD
        }
    }

    fun getDayStatus(day: CalendarDay): Int {
        // Gives the ovulation state of day, measured against the period start predicted to follow
        // it.
        return getCycleStatus(predictPeriodStart(day), day)
    }

    fun isInOvulationPeriod(day: CalendarDay): Boolean {
        // True for any of the four ovulation states, because getCycleStatus never returns a period
        // state.
        return getDayStatus(day) != DAY_STATE_NO_PERIOD
    }

    private fun predictPeriodStart(day: CalendarDay): CalendarDay? {
        val records = MensesDataProvider.periodRecordsByDay
        val cycleLength = MensesDataProvider.getCycleLength()
        val bounds = findPeriodBounds(day, records, cycleLength)

        val anchorStart = bounds.first ?: return null

        // Past the latest record (compared against the day's millisecond time), the prediction is
        // the aligned start plus one cycle. Within recorded history, it is the next actual
        // recorded start not before day, which becomes null when that start is more than two
        // cycles after the anchor.
        return when {
            day.date.time > MensesDataProvider.getLatestRecordTime() -> {
                alignToCycle(day, anchorStart, cycleLength).let {
                    CalendarDateUtils.plusDays(it, cycleLength)
                }
            }
            else -> findNextPeriodStart(anchorStart, day, records).takeIf {
                CalendarDateUtils.daysBetweenDays(it, anchorStart) <= cycleLength * 2
            }
        }
    }

    /**
     * Walks the records after the anchor's key in key order and returns the first period-start
     * record whose day is not before day, or null if there is none. If the anchor key is absent,
     * indexOfKey is negative. The scan then starts at 0 only when the insertion point is 0;
     * otherwise it does not run.
     */
    fun findNextPeriodStart(
        userRecordPeriodStartDay: CalendarDay,
        day: CalendarDay,
        historyMenses: SparseArray<UserRecord>
    ): CalendarDay? {
        var index = historyMenses.indexOfKey(
            MensesDataProvider.dayKey(
                userRecordPeriodStartDay
            )
        ) + 1
        var nextStartDay: CalendarDay? = null
        while (index >= 0 && index < historyMenses.size()) {
            val nextRecord: UserRecord? = historyMenses.valueAt(index)
            if (isPeriodStart(nextRecord)) {
                // The !! relies on isPeriodStart returning false for a null record.
                nextStartDay = CalendarDay.from(DateUtil.recordTime(nextRecord!!))
                if (nextStartDay.isBefore(day)) {
                    nextStartDay = null
                }
                if (nextStartDay != null) break
            }
            index++
        }
        return nextStartDay
    }

    fun findPeriodBounds(
        day: CalendarDay,
        historyMenses: SparseArray<UserRecord>,
        maxDistance: Int
    ): Pair<CalendarDay?, CalendarDay?> {
        // When the key is absent, indexOfKey returns the bitwise complement of the insertion
        // point. inv() turns that back into the index of the first key greater than the day's key.
        var dayIndex = historyMenses.indexOfKey(MensesDataProvider.dayKey(day))
        if (dayIndex < 0) {
            dayIndex = dayIndex.inv()
        }
        val size = historyMenses.size()

        // The scan starts one past the day's position, clamped to the last index, and walks down.
        // The isAfter check discards any start later than day, so the result is the first start
        // record at or below that point whose date is not after day.
        var startIndex = dayIndex + 1
        if (startIndex >= size) startIndex = size - 1
        var periodStart: CalendarDay? = null
        do {
            periodStart = findRecordDay(startIndex, true, historyMenses)
            if (periodStart != null) {
                if (periodStart.isAfter(day)) {
                    periodStart = null
                }
                if (periodStart != null) break
            }
        } while (--startIndex >= 0)

        // When no start is found the loop leaves the index at -1 or lower. Resetting it to 0 lets
        // the end search cover the whole array.
        if (startIndex < 0) startIndex = 0

        // Walks upward from the start's index and takes the first end record within maxDistance
        // days of the start on either side. For an empty array both loops meet findRecordDay's
        // empty check, and the result is (null, null).
        var endIndex = startIndex
        var periodEnd: CalendarDay? = null
        do {
            periodEnd = findRecordDay(endIndex, false, historyMenses)
            if (periodEnd != null) {
                if (abs(CalendarDateUtils.daysBetweenDays(periodEnd, periodStart)) > maxDistance) {
                    periodEnd = null
                }
                if (periodEnd != null) break
            }
        } while (++endIndex < size)
        return Pair(periodStart, periodEnd)
    }

    private fun findRecordDay(
        index: Int,
        isStart: Boolean,
        historyMenses: SparseArray<UserRecord>
    ): CalendarDay? {
        // A negative index is clamped to 0, and an empty array gives null. Otherwise the record's
        // day is returned only when its state matches the requested kind.
        var curIndex = index
        if (curIndex < 0) curIndex = 0
        val size = historyMenses.size()
        if (size == 0) {
            return null
        }
        val record = historyMenses.valueAt(curIndex)
        var result: CalendarDay? = null
        if (record != null) {
            if (isStart) {
                if (isPeriodStart(record)) {
                    result = CalendarDay.from(DateUtil.recordTime(record))
                }
            } else {
                if (isPeriodEnd(record)) {
                    result = CalendarDay.from(DateUtil.recordTime(record))
                }
            }
        }
        return result
    }

    // The number of days until the predicted period start decides the ovulation phase
    fun getCycleStatus(periodStartDate: CalendarDay?, queryDay: CalendarDay): Int {
        // Examples: 19 days before the start gives OVULATION_START, 14 gives OVULATION_DAY
        // (checked first), 11–18 give OVULATION, and 10 gives OVULATION_END. Every other count
        // gives no state.
        val daysToPeriod = CalendarDateUtils.daysBetweenDays(periodStartDate, queryDay)
        return when {
            daysToPeriod == LUTEAL_DAYS -> {
                DAY_STATE_OVULATION_DAY
            }
            daysToPeriod == LUTEAL_DAYS + OVULATION_BEFORE_DAYS -> {
                DAY_STATE_OVULATION_START
            }
            daysToPeriod == LUTEAL_DAYS - OVULATION_AFTER_DAYS -> {
                DAY_STATE_OVULATION_END
            }
            daysToPeriod > LUTEAL_DAYS - OVULATION_AFTER_DAYS &&
                daysToPeriod < LUTEAL_DAYS + OVULATION_BEFORE_DAYS -> {
                DAY_STATE_OVULATION
            }
            else -> {
                DAY_STATE_NO_PERIOD
            }
        }
    }

    fun getPeriodData(day: CalendarDay): PeriodData? {
        return getPeriodDataFor(
            day,
            MensesDataProvider.periodRecordsByDay,
            MensesDataProvider.getPeriodLength(),
            MensesDataProvider.getCycleLength()
        )
    }

    fun getPeriodBriefList(): ArrayList<PeriodBriefInfo> {
        val records = MensesDataProvider.periodRecordsByDay
        // Example: pairs spanning days 0–4 and 28–32 produce a first entry with start day 0,
        // length 5 and gap 28. The last entry also has length 5, with gap -1 because no later
        // period follows. The list is empty when no complete pair exists.
        val pairs = buildPeriodPairs(records)

        val result = ArrayList<PeriodBriefInfo>()
        var previousPair: Pair<Long, Long>? = null

        pairs.forEach { pair ->
            previousPair?.let { last ->
                val day = CalendarDay.from(last.first)
                val len = CalendarDateUtils.daysBetweenMillis(last.second, last.first) + 1
                val gap = CalendarDateUtils.daysBetweenMillis(pair.first, last.first)
                val info = PeriodBriefInfo(day, len, gap)
                result.add(info)
            }
            previousPair = pair
        }

        previousPair?.let { last ->
            val day = CalendarDay.from(last.first)
            val len = CalendarDateUtils.daysBetweenMillis(last.second, last.first) + 1
            val info = PeriodBriefInfo(day,len, -1)
            result.add(info)
        }
        return result
    }

    /**
     * Keeps only period-start records under their original keys, in their original order.
     */
    fun filterPeriodRecords(records: SparseArray<UserRecord>): SparseArray<UserRecord> {
        val result = SparseArray<UserRecord>()
        val size = records.size()
        for (index in 0 until size) {
            val record = records.valueAt(index)
            if (isPeriodStart(record)) {
                result.put(records.keyAt(index), record)
            }
        }
        return result
    }

    /**
     * Walks the records in key order, remembering the latest unmatched start and end. A pair is
     * emitted once both are set and the end is later than the start; both then reset to 0, which
     * acts as "unset". A second start before any end replaces the first. An end earlier than the
     * start is held until another end replaces it.
     */
    fun buildPeriodPairs(periodNodes: SparseArray<UserRecord>): ArrayList<Pair<Long, Long>> {
        val result = ArrayList<Pair<Long, Long>>()
        var startTime: Long = 0
        var endTime: Long = 0
        val size = periodNodes.size()
        for (index in 0 until size) {
            val record = periodNodes.valueAt(index)
            if (isPeriodStart(record)) {
                startTime = DateUtil.recordTime(record)
            } else if (isPeriodEnd(record)) {
                endTime = DateUtil.recordTime(record)
            }
            if (endTime != (0).toLong() && startTime != (0).toLong() && endTime > startTime) {
                val pair = Pair(startTime, endTime)
                result.add(pair)
                endTime = 0
                startTime = 0
            }
        }
        return result
    }

    private fun isPeriodStart(userRecord: UserRecord?): Boolean {
        return userRecord?.getCompactState() == DAY_STATE_PERIOD_START
    }

    private fun isPeriodEnd(userRecord: UserRecord?): Boolean {
        return userRecord?.getCompactState() == DAY_STATE_PERIOD_END
    }

    fun getPeriodDataFor(
        day: CalendarDay,
        historyMenses: SparseArray<UserRecord>,
        periodLength: Int,
        cycleLength: Int
    ): PeriodData? {
        // Returns null when there is no recorded start on or before day, so buildPeriodData always
        // receives a non-null first value.
        val bounds = findPeriodBounds(day, historyMenses, cycleLength)
        if (bounds.first == null) {
            return null
        }
        return buildPeriodData(day, bounds, periodLength, cycleLength)
    }

    fun buildPeriodData(
        day: CalendarDay,
        userRecordPeriod: Pair<CalendarDay?, CalendarDay?>,
        periodLength: Int,
        cycleLength: Int
    ): PeriodData {
        // When day is at least one cycle past the recorded start, the start moves to the beginning
        // of day's cycle. Example: day 65 days after the recorded start with a cycle of 28 gives
        // remainder 9, so the start becomes day minus 9.
        var personalPeriodStart: CalendarDay = userRecordPeriod.first!!
        val diffCycle: Int = CalendarDateUtils.daysBetweenDays(day, personalPeriodStart)
        if (diffCycle >= cycleLength) {
            val remainder: Int = diffCycle % cycleLength
            personalPeriodStart = CalendarDateUtils.minusDays(day, remainder)
        }
        var personalPeriodEnd: CalendarDay? = userRecordPeriod.second
        // The recorded end is used unless it is missing or before the (possibly moved) start. In
        // those cases it becomes start + periodLength - 1.
        if (personalPeriodEnd == null || personalPeriodStart.isAfter(personalPeriodEnd)) {
            personalPeriodEnd = CalendarDateUtils.plusDays(personalPeriodStart, periodLength - 1)
        }
        val data = PeriodData()
        data.periodStart = personalPeriodStart.calendar
        data.periodEnd = personalPeriodEnd!!.calendar

        // Each date gets its own Calendar, so each add() shifts only that copy. The next start is
        // start + cycle, the ovulation day is that minus 14, and the window runs from 5 days
        // before the ovulation day to 4 days after it.
        val nextPeriodStart = Calendar.getInstance()
        nextPeriodStart.time = personalPeriodStart
            .calendar.time
        nextPeriodStart.add(Calendar.DAY_OF_MONTH, cycleLength)
        data.nextPeriodStart = nextPeriodStart

        val ovulationDay = Calendar.getInstance()
        ovulationDay.time = nextPeriodStart.time
        ovulationDay.add(Calendar.DAY_OF_MONTH, -LUTEAL_DAYS)
        data.ovulationDay = ovulationDay

        val ovulationStartDay = Calendar.getInstance()
        ovulationStartDay.time = ovulationDay.time
        ovulationStartDay.add(Calendar.DAY_OF_MONTH, -OVULATION_BEFORE_DAYS)
        data.ovulationStart = ovulationStartDay

        val ovulationEndDay = Calendar.getInstance()
        ovulationEndDay.time = ovulationDay.time
        ovulationEndDay.add(Calendar.DAY_OF_MONTH, OVULATION_AFTER_DAYS)
        data.ovulationEnd = ovulationEndDay

        return data
    }
}

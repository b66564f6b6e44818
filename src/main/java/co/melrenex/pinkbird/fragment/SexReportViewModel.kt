package co.melrenex.pinkbird.fragment

import android.app.Activity
import android.view.View
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.room.RecordsRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * One week of the sex report: the week's day labels, its date range and month, the week's records
 * (periodRecords) and the records of the month the week starts in (monthRecords).
 */
class SexReportViewModel : ViewModel() {

    val weekDates = ObservableField<ArrayList<String>>()
    val dateRangeLabel = ObservableField<String>()
    val monthLabel = ObservableField<String>()
    val periodRecords = MutableLiveData<List<UserRecord>>()
    val monthRecords = MutableLiveData<List<UserRecord>>()

    /**
     * First day of the shown week; starts at the current week.
     */
    private val weekStart: Calendar = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * Index 0 is weekStart and index 7 is the first day of the next week. The method works on a
     * clone, so weekStart never moves here.
     */
    fun getDayAt(index: Int): Calendar {
        val day = weekStart.clone() as Calendar
        day.add(Calendar.DAY_OF_YEAR, index)
        return day
    }

    /**
     * Moves the shown week by the given number of weeks and reloads it.
     */
    fun shiftWeek(view: View, weeks: Int) {
        // weekStart must move before the reload and the relabel, since both read it. A negative
        // count goes back, e.g. -1 shows the previous week.
        weekStart.add(Calendar.WEEK_OF_YEAR, weeks)
        loadUserRecords()
        refreshLabels(view.context)
    }

    fun refreshAll(activity: Activity) {
        loadUserRecords()
        refreshLabels(activity)
    }

    fun refreshLabels(activity: Activity) {
        refreshLabels(activity as android.content.Context)
    }

    private fun refreshLabels(context: android.content.Context) {
        // Falls back to the default locale when the configuration has none.
        val locale = context.resources.configuration.locale ?: Locale.getDefault()
        val dayFormat = SimpleDateFormat("d", locale)
        val rangeFormat = SimpleDateFormat("MMM d", locale)
        val dates = ArrayList<String>()
        for (i in 0 until 7) {
            dates.add(dayFormat.format(getDayAt(i).time))
        }
        weekDates.set(dates)
        // A week can span two months, e.g. "Mar 30 - Apr 5", while monthLabel follows weekStart
        // only and would read March.
        dateRangeLabel.set(rangeFormat.format(getDayAt(0).time) + " - " + rangeFormat.format(getDayAt(6).time))
        monthLabel.set(SimpleDateFormat("MMMM yyyy", locale).format(weekStart.time))
    }

    /**
     * The records query takes milliseconds and includes both ends, so each range ends 1 ms before
     * the next one starts.
     */
    fun loadUserRecords() {
        periodRecords.value = RecordsRepository.get(getDayAt(0).timeInMillis, getDayAt(7).timeInMillis - 1)
        val monthStart = weekStart.clone() as Calendar
        // The month is the one weekStart falls in, so a week crossing into the next month still
        // loads the earlier month's records.
        monthStart.set(Calendar.DAY_OF_MONTH, 1)
        val monthEnd = monthStart.clone() as Calendar
        // Example: Mar 1 00:00 plus one month is Apr 1 00:00, so the range ends at Mar 31
        // 23:59:59.999.
        monthEnd.add(Calendar.MONTH, 1)
        monthRecords.value = RecordsRepository.get(monthStart.timeInMillis, monthEnd.timeInMillis - 1)
    }
}

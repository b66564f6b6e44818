/*
 * Lets the user pick a period start day from three stacked month grids (two months ago, last month
 * and the current month), or tick a checkbox to skip the choice. onViewCreated computes
 * sidePadding first, because bindMonthView uses it to lay out each month's title and divider;
 * setupMonthViews then binds all three grids and preselects today. A tap on any grid updates
 * selectedDayData and selectedDay and leaves exactly one date highlighted across the three grids.
 * The next button calls confirmSelection, which records that date only while selectionMode is 1
 * and then navigates on.
 */
package co.melrenex.pinkbird.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import analytics.AnalyticsLogger
import analytics.PageTracker
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import app.constants.MessageDialogFragment
import app.util.AppHelper
import app.util.AppPrefs
import app.util.PeriodRecordPolicy
import app.util.UiUtils
import co.melrenex.pinkbird.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarUtils
import com.prolificinteractive.materialcalendarview.LocaleConfig
import com.prolificinteractive.materialcalendarview.MonthView
import com.prolificinteractive.materialcalendarview.WeekDayViewGroup
import kotlin.Pair
import kotlin.math.min
import me.grantland.widget.AutofitTextView
import app.navigation.Navigator
import java.util.Calendar

class PeriodStartFragment : BaseFragment() {

    /**
     * Horizontal inset added to the title padding and the divider width of every month; stays 0
     * until onViewCreated sets it.
     */
    private var sidePadding: Int = 0
    /**
     * Mirrors selectedDayData on each accepted tap; confirmSelection formats it for the analytics
     * event.
     */
    private var selectedDay: CalendarDay = CalendarDay.today()
    /**
     * The date confirmSelection records. setupMonthViews sets it to today, so confirming without
     * tapping a day records today.
     */
    private val selectedDayData = MutableLiveData<CalendarDay?>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_period_start_picker
    }

    // 1: normal 2: forget
    private var selectionMode = 1

    /**
     * Called on every checkbox change, checked or not. Forget mode hides the calendar, week
     * labels, help button and title and shows the hint; unchecking restores them and keeps the
     * earlier selection.
     */
    private fun setForgetMode(forgetMode: Boolean) {
        if (forgetMode) {
            selectionMode = 2
        }
        if (!forgetMode) {
            selectionMode = 1
        }
        val tvForgetHint = requireView().findViewById<TextView>(R.id.tvForgetHint)
        tvForgetHint.visibility = if (forgetMode) View.VISIBLE else View.GONE
        requireView().findViewById<WeekDayViewGroup>(R.id.wdvWeekLabels).visibility =
            if (forgetMode) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ibtHelp).visibility =
            if (forgetMode) View.GONE else View.VISIBLE
        requireView().findViewById<AutofitTextView>(R.id.tvPickerViewTitle).visibility =
            if (forgetMode) View.GONE else View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.nsMonthContainer).visibility =
            if (forgetMode) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.weekLabelDivider).visibility =
            if (forgetMode) View.GONE else View.VISIBLE

        val event = "Page_Q3_Click_Done"
        AnalyticsLogger.logEventWithParam(activity, event, "SelectedType", "Forgot")
    }

    /**
     * In forget mode no date is recorded, but navigation, the guide preferences and the event
     * still happen.
     */
    private fun confirmSelection() {
        if (selectionMode == 1) {
            val date = selectedDayData.value
            if (date != null) {
                PeriodRecordPolicy.markPeriod(date)
            }
        }

        activity?.let { Navigator.navigate(it, "first_activate_user") }

        AppPrefs.putBoolean("key_has_show_guide", true)
        AppPrefs.setShouldShowNewUserGuide(AppHelper.isNewGuideEnabled())
        onSelectionModeChanged(selectionMode)

        val event = "Page_Q3_Click_Done"
        val selectedType = PageTracker.formatDate(selectedDay)
        AnalyticsLogger.logEventWithParam(
            activity,
            event,
            "SelectedType",
            selectedType
        )
    }

    private fun onSelectionModeChanged(mode: Int) {
    }

    /**
     * Does nothing when the view or its layoutParams are null; assigning layoutParams back makes
     * the view apply the new height.
     */
    private fun setViewHeight(view: View?, height: Int) {
        view?.let {
            val params = it.layoutParams
            params?.let {
                it.height = height
                view.layoutParams = it
            }
        }
    }

    /**
     * Same null handling as setViewHeight, for width.
     */
    private fun setViewWidth(view: View?, width: Int) {
        if (view != null) {
            val params = view.layoutParams
            if (params != null) {
                params.width = width
                view.layoutParams = params
            }
        }
    }

    /**
     * Binds the current month first, then clones of the same Calendar shifted back one and two
     * months. The clones leave instance unchanged, so both shifts start from the same date.
     */
    private fun setupMonthViews() {
        val instance = CalendarUtils.getInstance()
        val currMonthView = requireView().findViewById<MonthView>(R.id.mvCurrMonth)
        val currTitleView = requireView().findViewById<AutofitTextView?>(R.id.tvCurrMonth)
        val currDivider = requireView().findViewById<View?>(R.id.vCurrMonthDivider)
        bindMonthView(currMonthView, currTitleView, currDivider, instance, isCurrentMonth = true)
        requireView().findViewById<MonthView>(R.id.mvCurrMonth).setSelectedDates(
            arrayListOf(CalendarDay.today())
        )
        selectedDayData.setValue(CalendarDay.today())

        // Last month
        val lastMonthCalendar = instance.clone() as Calendar
        // Calendar.add clamps the day, e.g. March 31 minus one month gives the last day of
        // February.
        lastMonthCalendar.add(Calendar.MONTH, -1)
        val last1MonthView = requireView().findViewById<MonthView>(R.id.mvLast1Month)
        val last1TitleView = requireView().findViewById<AutofitTextView?>(R.id.tvLast1Month)
        val last1Divider = requireView().findViewById<View?>(R.id.vLast1MonthDivider)
        bindMonthView(
            last1MonthView,
            last1TitleView,
            last1Divider,
            lastMonthCalendar,
            false
        )

        // Last 2 month
        val last2MonthCalendar = instance.clone() as Calendar
        last2MonthCalendar.add(Calendar.MONTH, -2)
        val last2MonthView = requireView().findViewById<MonthView>(R.id.mvLast2Month)
        val last2TitleView = requireView().findViewById<AutofitTextView?>(R.id.tvLast2Month)
        val last2Divider = requireView().findViewById<View?>(R.id.vLast2MonthDivider)
        bindMonthView(
            last2MonthView,
            last2TitleView,
            last2Divider,
            last2MonthCalendar,
            false
        )

        // Scrolls the container to its end after 200 ms. The lambda looks up the view again
        // through the nullable view, so nothing runs if the view is gone by then.
        requireView().findViewById<NestedScrollView?>(R.id.nsMonthContainer)?.postDelayed({
            view?.findViewById<NestedScrollView?>(R.id.nsMonthContainer)?.fullScroll(View.FOCUS_DOWN)
        }, 200L)
    }

    /**
     * Sets up one month grid: its selectable range, row count, title, divider width and the shared
     * tap handling.
     */
    private fun bindMonthView(
        monthView: MonthView,
        titleView: TextView?,
        divider: View?,
        point: Calendar,
        isCurrentMonth: Boolean
    ) {
        monthView.setBackgroundColor(Color.TRANSPARENT)
        monthView.setDayViewBackgroundColor(Color.TRANSPARENT)
        monthView.setTodayDecorated(false)
        val dayColor = R.color.color_month_date
        monthView.setDayViewTextColorResId(dayColor)
        val maximumCalendar = point.clone() as Calendar
        // The current month's upper bound is today, pushed 7 days ahead when the date is before
        // the 7th: on the 3rd it becomes the 10th. Days after today still cannot be chosen,
        // because the listener rejects them.
        if (isCurrentMonth) {
            if (maximumCalendar.get(Calendar.DATE) < 7) {
                maximumCalendar.add(Calendar.DATE, 7)
            }
        } else {
            // 最大为该月的最后一天.
            val date = point.getActualMaximum(Calendar.DATE)
            maximumCalendar.set(Calendar.DATE, date)
        }
        val minimumCalendar = point.clone() as Calendar
        minimumCalendar.set(Calendar.DAY_OF_MONTH, 1)
        // Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so a month starting on Wednesday
        // (4) gives 3.
        val firstWeekDay = 7 - minimumCalendar[Calendar.DAY_OF_WEEK]
        val displayName = minimumCalendar.getDisplayName(
            Calendar.MONTH,
            Calendar.SHORT,
            LocaleConfig.getAppLocale()
        )
        titleView?.text = displayName
        val cellWidth = resources.getDimensionPixelSize(R.dimen.day_info_cell_width)
        // The right padding widens by one cell for each day counted above. With cellWidth 40,
        // firstWeekDay 3 and sidePadding 20, it is 140.
        titleView?.setPadding(0, 0, firstWeekDay * cellWidth + sidePadding, 0)

        // With the same numbers the divider is 180 px wide, limited to the screen width minus two
        // guide_margin_top insets.
        setViewWidth(
            divider,
            min(
                (firstWeekDay * cellWidth + sidePadding + cellWidth).toFloat(),
                UiUtils.getScreenWidth(this) - 2 * UiUtils.getDimen(R.dimen.guide_margin_top)
            ).toInt()
        )

        val minimumDate = CalendarDay.from(minimumCalendar)
        monthView.setFirstViewDay(minimumDate)
        monthView.setFirstDayOfWeek(minimumCalendar.getFirstDayOfWeek())
        monthView.buildMonthView()
        val maximumDate = CalendarDay.from(maximumCalendar)
        monthView.setMinimumDate(minimumDate)
        monthView.setMaximumDate(maximumDate)

        if (isCurrentMonth) {
            // Rows come from the week that holds the upper bound. Example: Sunday as first day of
            // week, a one-day minimal first week and the 1st on a Saturday; the 10th is in week 3,
            // so the grid is 3 cell heights tall.
            val rows = maximumCalendar[Calendar.WEEK_OF_MONTH]
            monthView.setWeekRows(rows)
            setViewHeight(monthView, rows * resources.getDimensionPixelSize(R.dimen.day_info_cell_height))
        } else {
            // getLastWeekOfMonth moves point to the month's last day. This happens after the min
            // and max clones were taken, so they are unaffected.
            monthView.setWeekRows(getLastWeekOfMonth(point))
        }

        monthView.setFutureDaysColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.color_month_future
            )
        )
        monthView.setSelectionColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.color_select
            )
        )
        monthView.setShowOtherDates(4)
        monthView.setSelectionEnabled(true)
        monthView.setOnDateSelectedListener { date, selected ->
            if (selected) {
                // Only today or earlier days are accepted; taps on later days change nothing.
                if (!date.isAfter(CalendarDay.today())) {
                    selectionMode = 1
                    val days = arrayListOf<CalendarDay>()
                    days.add(date)

                    selectedDayData.setValue(date)
                    selectedDay = date
                    // All three grids are cleared before the tapped one is set, so a date picked
                    // in another month does not stay highlighted.
                    view?.findViewById<MonthView?>(R.id.mvCurrMonth)
                        ?.setSelectedDates(null)
                    view?.findViewById<MonthView?>(R.id.mvLast1Month)
                        ?.setSelectedDates(null)
                    view?.findViewById<MonthView?>(R.id.mvLast2Month)
                        ?.setSelectedDates(null)

                    monthView.setSelectedDates(days)
                }
            }
        }
    }

    private fun showHelpDialog(pair: Pair<String, Int>) {
        val message = pair.first
        val dialog = MessageDialogFragment().setMessage(message)
        dialog.show(fragmentManager!!, "helpDialog")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Half the width left over after calendar_min_width: a 1080 px screen and a 980 px minimum
        // give 50. This must run before setupMonthViews.
        sidePadding = (UiUtils.getScreenWidth(this) -
                UiUtils.getDimen(R.dimen.calendar_min_width).toInt()) / 2
        setupMonthViews()

        requireView().findViewById<TextView?>(R.id.tvNextBtn)?.setOnClickListener {
            confirmSelection()
        }

        requireView().findViewById<CheckBox?>(R.id.cbForget)
            ?.setOnCheckedChangeListener { _, isChecked ->
                setForgetMode(isChecked)
            }

        requireView().findViewById<ImageView?>(R.id.ibtHelp)?.setOnClickListener {
            val event = "Page_Q3_Click_Help"
            AnalyticsLogger.logEventSimple(activity, event)
            val message = getString(R.string.guide_tip_period_start_first_time)
            showHelpDialog(Pair(message, 5))
        }
    }

    /**
     * Changes the Calendar it is given, so callers pass a per-month clone.
     */
    private fun getLastWeekOfMonth(point: Calendar): Int {
        point[Calendar.DATE] = point.getActualMaximum(Calendar.DATE)
        point.setFirstDayOfWeek(point.getFirstDayOfWeek())
        return point.get(Calendar.WEEK_OF_MONTH)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

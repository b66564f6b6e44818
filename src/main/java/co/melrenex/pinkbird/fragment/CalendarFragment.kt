/*
 * Drives the calendar tab, where a CompactCalendarView shows months and a PeriodCheckView plus a
 * notes child fragment show the chosen day. Taps, month scrolls, the Today button and times posted
 * on DataStore.timeMillisSignal all end in onDaySelected. That method shows the period controls
 * for today and past days and hides them for future days. Radio presses run applyPeriodToggle or
 * togglePeriodRecord, which rewrite the compact state of the selected day's UserRecord and of
 * nearby days through PeriodSyncManager. Both then refresh the view, post
 * DataStore.dataChangedSignal and play a progress bar followed by a Lottie animation, which may
 * lead to a rate prompt or an interstitial ad. The selected day is read back from
 * calendarView.currentSelectDay, so the calendar must already point at a day before code reads
 * selectedRecord.
 */
package co.melrenex.pinkbird.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import butterknife.BindView

import analytics.AnalyticsLogger
import provider.MultiEventProvider
import provider.SingleEventProvider
import app.period.sync.DataStore
import app.period.sync.PeriodSyncManager
import app.util.AppHelper
import app.util.CalendarDateUtils
import app.util.NewFunctionHelper
import app.util.PeriodRecordPolicy
import app.util.UiHelper
import app.date.DateUtil
import app.analytics.admobAdOrNull

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.GlossaryExplainActivity
import co.melrenex.pinkbird.activity.MainActivity
import co.melrenex.pinkbird.ad.AdmobModule
import co.melrenex.pinkbird.calculator.MensesDataProvider
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.view.PeriodCheckView
import co.melrenex.pinkbird.view.TodayIndicatorStyleProvider

import com.airbnb.lottie.LottieAnimationView
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarUtils
import com.prolificinteractive.materialcalendarview.LocaleConfig

import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 主屏幕 Tab1 Fragment, 存放日历
 */
class CalendarFragment : BaseFragment(), CompactCalendarView.CompactCalendarViewListener, View.OnClickListener, TodayIndicatorStyleProvider {
    @JvmField
    @BindView(R.id.bottom_frame)
    var bottomFrame: LinearLayout? = null

    @JvmField
    @BindView(R.id.compactcalendar_view)
    var calendarView: CompactCalendarView? = null

    @JvmField
    @BindView(R.id.custom_bar)
    var customAppBarLayout: View? = null

    @JvmField
    @BindView(R.id.divider_below_period_check)
    var dividerBelowPeriodCheck: View? = null

    @JvmField
    @BindView(R.id.edit_fragment_holder)
    var editFragmentHolder: View? = null

    /**
     * Created lazily by showNotesFragment and kept for the fragment's life. It is hidden by
     * hideEditFragment and told to show its empty title when the period guide step is left.
     */
    private var notesFragment: NotesDisplayFragment? = null

    @JvmField
    @BindView(R.id.ibtn_next_month)
    var ibtnNextMonth: ImageView? = null

    @JvmField
    @BindView(R.id.ibtn_prev_month)
    var ibtnPrevMonth: ImageView? = null

    @JvmField
    @BindView(R.id.iv_desc_click_flag)
    var ivDescClickFlag: ImageView? = null

    @JvmField
    @BindView(R.id.lav_improve_anim)
    var lavImproveAnim: LottieAnimationView? = null

    @JvmField
    @BindView(R.id.ll_desc_container)
    var llDescContainer: LinearLayout? = null

    /**
     * Radio control whose buttons are addressed by the ids 100 and 110, both in checkButton and in
     * the click callback.
     */
    @JvmField
    @BindView(R.id.period_check_view)
    var periodCheckView: PeriodCheckView? = null

    @JvmField
    @BindView(R.id.record_none_edit_area)
    var recordNoneEditArea: ViewGroup? = null

    @JvmField
    @BindView(R.id.scroll_content)
    var scrollContent: LinearLayout? = null

    @JvmField
    @BindView(R.id.textViewToday)
    var textViewToday: TextView? = null

    @JvmField
    @BindView(R.id.todayBtn)
    var todayBtn: TextView? = null

    @JvmField
    @BindView(R.id.top_bar)
    var topBar: View? = null

    @JvmField
    @BindView(R.id.tv_improve_period_finish)
    var tvImprovePeriodFinish: TextView? = null

    @JvmField
    @BindView(R.id.tv_improve_predict)
    var tvPeriodPredictImproving: TextView? = null

    @JvmField
    @BindView(R.id.tv_title)
    var tvTitle: TextView? = null

    /**
     * Copy of the last day passed to onDaySelected. It is used to spot a second tap on the same
     * day and by refreshAfterDayChange to redraw the period controls for that day.
     */
    private var lastSelectedDay: CalendarDay? = null

    /**
     * Handles radio presses: it first closes the guide if it is on step 2, then dispatches on the
     * button id.
     */
    private val periodRadioListener =
            PeriodCheckView.OnPeriodRadioBtnClickListener { id ->
                // 在 SETUP PERIOD 引导步骤中交互时，清理 GUIDE 标题。
                val activity = this.activity
                if (activity is MainActivity) {
                    val guideStep = activity.guideStepIndex
                    // unboxIntOr maps a null step to -1, so with no guide running this branch
                    // never fires.
                    if (AppHelper.unboxIntOr(guideStep, -1) == 2 && notesFragment != null) {
                        activity.clearGuide()
                        notesFragment!!.showEmptyTitle()
                    }
                }
                // Ids other than 100 and 110 are ignored.
                when (id) {
                    100 -> {
                        // 开始或结束一个周期
                        applyPeriodToggle()
                    }

                    110 -> {
                        // 记录被置为空
                        togglePeriodRecord()
                    }
                }
            }

    /**
     * Called from onResume to show whichever guide step the host MainActivity is on. Only steps 1,
     * 2 and 5 do anything, and only when the host is a MainActivity.
     */
    private fun applyPendingGuide(view: View) {
        val activity = this.activity
        if (activity is MainActivity) {
            val guideStep = activity.guideStepIndex
            val step = AppHelper.unboxIntOr(guideStep, -1)
            if (step == 1) {
                val allowClicks = false
                // Step 1 highlights the Today text and the next-month button, with clicks on them
                // disabled.
                activity.highlightGuideView(view, step, intArrayOf(R.id.textViewToday, R.id.ibtn_next_month), allowClicks)
            } else if (step == 2) {
                activity.showPeriodCheckGuide()
            } else if (step == 5) {
                // Step 5 shows the Me tab guide only while NewFunctionHelper reports function 0 as
                // unused.
                if (!NewFunctionHelper.getInstance().isFunctionUsed(0)) {
                    activity.showMeTabGuide()
                }
            }
        }
    }

    /**
     * Runs 800 ms after the Lottie animation ends or is cancelled, and hides the finish text and
     * the animation view.
     */
    private fun scheduleImproveReset() {
        val delayMillis = 800L
        lavImproveAnim!!.postDelayed(
                Runnable {
                    tvImprovePeriodFinish!!.visibility = View.GONE
                    lavImproveAnim!!.clearAnimation()
                    // playImproveAnimation adds a new ImproveAnimListener on each run, so removing
                    // the listeners here keeps them from piling up across runs.
                    lavImproveAnim!!.removeAllAnimatorListeners()
                    lavImproveAnim!!.visibility = View.GONE
                },
                delayMillis,
        )
    }

    /**
     * Recomputed on every read from calendarView's selected day, so a read made after the
     * selection moves sees the new day's record.
     */
    private val selectedRecord: UserRecord
        get() {
            val store = PeriodRecordPolicy
            val day = CalendarDay.from(calendarView!!.currentSelectDay)
            return store.getOrCreateRecord(day)
        }

    /**
     * The calendar's date is set first because onDaySelected leads to showNotesFragment, which
     * reads selectedRecord from that selection.
     */
    private fun selectDay(day: CalendarDay) {
        this.calendarView!!.setCurrentDate(day.date)
        val date = day.date
        this.updateTitle(date)
        this.onDaySelected(day)
    }

    private fun selectToday() {
        val day = CalendarDay.today()
        this.selectDay(day)
    }

    /**
     * Hides the holder and, if the notes fragment exists, hides it with a fragment transaction
     * rather than removing it.
     */
    private fun hideEditFragment() {
        editFragmentHolder!!.visibility = View.GONE
        if (notesFragment != null) {
            val manager = childFragmentManager
            val fragmentTransaction = manager.beginTransaction()
            val fragmentNotes = notesFragment!!
            val bu = fragmentTransaction.hide(fragmentNotes)
            bu.commit()
        }
    }

    /**
     * Decides whether a period may end on day. It walks back one day at a time, starting the day
     * before, for at most 14 days. The first record with state 13 allows the end and the first
     * with state 11 forbids it. Days with no record or another state are skipped, and the result
     * is true if neither state turns up. Example: a 20th with state 11 on the 17th and nothing on
     * the 18th or 19th gives false.
     */
    private fun canEndPeriod(day: CalendarDay): Boolean {
        // The walk runs on a clone so that the Calendar behind day is never shifted.
        val calendar = day.calendar.clone() as Calendar
        // Looks back up to 14 days: an end mark found first allows it, a start mark found first does not.
        val maxCycleLength = 14
        for (i in 0..<maxCycleLength) {
            calendar.add(Calendar.DATE, -1)
            val lastDay = CalendarDay.from(calendar)
            val lastRecord = PeriodSyncManager.getRecordForDay(lastDay)
            if (lastRecord != null) {
                if (AppHelper.unboxIntOr(lastRecord.getCompactState(), 0) == 13 || AppHelper.unboxIntOr(lastRecord.getCompactState(), 0) == 13) {
                    return true
                }
                if (AppHelper.unboxIntOr(lastRecord.getCompactState(), 0) == 11 || AppHelper.unboxIntOr(lastRecord.getCompactState(), 0) == 11) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Runs when radio 110 is pressed and clears marks. The result depends on the selected day's
     * state: 11 clears the day and the run after it, 13 clears only the day if canEndPeriod allows
     * it, and any other state changes nothing.
     */
    private fun togglePeriodRecord() {
        val record = this.selectedRecord
        val day = CalendarDay.from(this.calendarView!!.currentSelectDay)
        var changed = false
        if (AppHelper.unboxIntOr(record.getCompactState(), 0) == 11 || AppHelper.unboxIntOr(record.getCompactState(), 0) == 11) {
            var nextPeriodEndDay: CalendarDay? = null
            // indexOfKey plus one picks the entry after this day's key. The index > 0 test drops a
            // negative result from indexOfKey, and the size test drops a day that is the last
            // entry.
            val monthMarks = MensesDataProvider.periodRecordsByDay
            val index = monthMarks.indexOfKey(MensesDataProvider.dayKey(day!!)) + 1
            if (index < monthMarks.size() && index > 0) {
                val nextEndRecord = monthMarks.valueAt(index)
                if (nextEndRecord != null && AppHelper.unboxIntOr(nextEndRecord.getCompactState(), 0) == 13) {
                    nextPeriodEndDay = CalendarDay.from(DateUtil.recordTime(nextEndRecord))
                }
            }
            // The state change is written with saveRecord followed by updateRecordState carrying
            // the new compact state. The other state changes in this class use the same pair.
            record.state = 0
            PeriodSyncManager.saveRecord(day, record)
            PeriodSyncManager.updateRecordState(day, AppHelper.unboxIntOr(record.getCompactState(), 0))
            val calendar = day.calendar.clone() as Calendar
            // Field 5 is Calendar.DATE, so this adds one day.
            calendar.add(5, 1)
            var checkDay = CalendarDay.from(calendar)
            var checkRecord = PeriodSyncManager.getRecordForDay(checkDay)
            // Goes on while the walk has not passed the next end mark found above, or while the
            // day holds a record with a nonzero state. Example: the 1st has state 11 and the next
            // entry, the 5th, has state 13; the 2nd through 5th are cleared, then any nonzero run
            // after the 5th as well. Days with no record are stepped over.
            while ((nextPeriodEndDay != null && !checkDay.isAfter(nextPeriodEndDay)) || (checkRecord != null && AppHelper.unboxIntOr(checkRecord.getCompactState(), 0) != 0)) {
                if (checkRecord != null) {
                    checkRecord.state = 0
                    PeriodSyncManager.saveRecord(checkDay, checkRecord)
                    PeriodSyncManager.updateRecordState(checkDay, AppHelper.unboxIntOr(checkRecord.getCompactState(), 0))
                }
                calendar.add(5, 1)
                checkDay = CalendarDay.from(calendar)
                checkRecord = PeriodSyncManager.getRecordForDay(checkDay)
            }
            refreshAfterDayChange(day)
            AnalyticsLogger.logEventSimple(this.activity, "PeriodStarts_Click_No")
            changed = true
        } else if (AppHelper.unboxIntOr(record.getCompactState(), 0) == 13) {
            if (day == null || !canEndPeriod(day)) {
                // When the end cannot be undone, the dialog's dismiss listener checks button 100
                // again, so the radio goes back to its earlier choice. No data changes, so the
                // refresh below is skipped.
                AlertDialog.Builder(mContext)
                        .setTitle(R.string.period_end_unavailable_title)
                        .setMessage(R.string.period_end_unavailable_message)
                        .setPositiveButton(R.string.dlg_ok) { dialog, _ -> dialog.dismiss() }
                        .setOnDismissListener { periodCheckView!!.checkButton(100) }
                        .show()
                day == CalendarDay.today()
                AnalyticsLogger.logEventSimple(this.activity, "PeriodEnds_Click_No")
            } else {
                record.state = 0
                PeriodSyncManager.saveRecord(day, record)
                PeriodSyncManager.updateRecordState(day, AppHelper.unboxIntOr(record.getCompactState(), 0))
                refreshAfterDayChange(day)
                changed = true
            }
        }
        // Only a real change re-runs selection, signals data listeners and plays the animation
        // with celebrate set, which lets showInterstitialAd show an ad.
        if (changed) {
            val checkDay = CalendarDay.from(calendarView!!.currentSelectDay)
            this.onDaySelected(checkDay)
            DataStore.dataChangedSignal().postValue(true)
            this.refreshIndicators(true)
        }
    }

    /**
     * Runs when radio 100 is pressed. A day with a nonzero state becomes state 13, and the nonzero
     * run after it is cleared. A day with state 0 near a period becomes an end through
     * markPeriodEnd. Any other day starts a period through markPeriodStart. The refresh tail
     * always runs unless the day is null.
     */
    private fun applyPeriodToggle() {
        val record = this.selectedRecord
        val day = CalendarDay.from(this.calendarView!!.currentSelectDay)
        if (day == null) {
            UiHelper.showLongToast(this.getString(R.string.failed_msg))
            return
        }
        val calendar = day.calendar.clone() as Calendar
        if (AppHelper.unboxIntOr(record.getCompactState(), 0) != 0) {
            // Mark as end period and clear the marked days that follow
            record.state = 13
            PeriodSyncManager.saveRecord(day, record)
            PeriodSyncManager.updateRecordState(day, AppHelper.unboxIntOr(record.getCompactState(), 0))
            calendar.add(5, 1)
            var checkDay = CalendarDay.from(calendar)
            var checkRecord = PeriodSyncManager.getRecordForDay(checkDay!!)
            CalendarDay.today()
            // Stops at the first day with no record or with state 0. Example: the selected 3rd and
            // the 4th and 5th are nonzero and the 6th is 0; the 3rd becomes 13, the 4th and 5th
            // become 0, and the walk stops at the 6th.
            while (checkRecord != null && AppHelper.unboxIntOr(checkRecord.getCompactState(), 0) != 0) {
                checkRecord.state = 0
                checkDay = CalendarDay.from(calendar)
                PeriodSyncManager.saveRecord(checkDay, checkRecord)
                PeriodSyncManager.updateRecordState(checkDay, AppHelper.unboxIntOr(checkRecord.getCompactState(), 0))
                calendar.add(Calendar.DATE, 1)
                checkDay = CalendarDay.from(calendar)
                checkRecord = PeriodSyncManager.getRecordForDay(checkDay)
            }
            PeriodSyncManager.saveRecord(day, record)
            this.refreshAfterDayChange(day)
            AnalyticsLogger.logEventSimple(this.activity, "PerisoEnds_Click_Yes")
        } else if (CalendarDateUtils.hasPeriodNearby(CalendarDay.from(calendar))) {
            // Mark as end period
            this.markPeriodEnd(day)
            AnalyticsLogger.logEventSimple(this.activity, "PerisoEnds_Click_Yes")
        } else {
            // mark as begin period
            this.markPeriodStart(day)
            AnalyticsLogger.logEventSimple(this.activity, "PeriodStarts_Click_Yes")
        }
        val checkDay = CalendarDay.from(this.calendarView!!.currentSelectDay)
        this.onDaySelected(checkDay)
        DataStore.dataChangedSignal().postValue(true)
        this.refreshIndicators(true)
    }

    /**
     * Does nothing while the host says the guide should show. In the period-log flow it asks
     * MainActivity for the "LogPeriodBack" rate prompt instead of an ad. Otherwise an ad is shown
     * only when the flag is true and the ad object is not null.
     */
    private fun showInterstitialAd(shouldShowInterstitial: Boolean) {
        if (activity is MainActivity && AppHelper.shouldShowGuide(activity)) {
            return
        }
        val activity = this.activity
        if (activity is MainActivity && MainActivity.Companion.isPeriodLogFlow) {
            val mainActivity = activity
            mainActivity.maybeShowRate("LogPeriodBack")
        } else if (shouldShowInterstitial) {
            val interstitialAd = AdmobModule.admobAdOrNull
            interstitialAd?.show()
        }
    }

    /**
     * The notes fragment is shown before the radio control. The divider always copies the
     * control's visibility, and the checked button and text come from buildPeriodCheckState.
     */
    private fun showPeriodCheck(day: CalendarDay?) {
        if (day == null) {
            return
        }

        this.showNotesFragment()
        val stateInfo = this.buildPeriodCheckState(day)
        periodCheckView!!.visibility = View.VISIBLE
        dividerBelowPeriodCheck!!.visibility = periodCheckView!!.visibility
        periodCheckView!!.checkButton(stateInfo.state)
        periodCheckView!!.setStateText(stateInfo.stateText)
    }

    /**
     * Mirror of showPeriodCheck, used for future days: the notes holder and radio control go away
     * and recordNoneEditArea takes their place.
     */
    private fun hidePeriodCheck() {
        this.hideEditFragment()
        periodCheckView!!.visibility = View.GONE
        dividerBelowPeriodCheck!!.visibility = periodCheckView!!.visibility
        this.recordNoneEditArea!!.visibility = View.VISIBLE
    }

    private fun showNotesFragment() {
        if (notesFragment == null) {
            notesFragment = NotesDisplayFragment()
        }

        // Published on PeriodSyncManager before the fragment is shown or refreshed, so the
        // fragment and others can read the record being edited.
        PeriodSyncManager.currentRecord = this.selectedRecord
        val fragment = notesFragment!!
        val active = fragment.isVisible
        // An already visible fragment is only refilled through displayInfo and no transaction is
        // made.
        if (active) {
            fragment.displayInfo(this.selectedRecord, 0)
            return
        }
        recordNoneEditArea!!.visibility = View.GONE
        editFragmentHolder!!.visibility = View.VISIBLE
        if (!fragment.isAdded) {
            val stateSaved = fragment.isStateSaved
            // A transaction committed after the state has been saved would throw
            // IllegalStateException, so it is skipped then, and other exceptions from the replace
            // are swallowed.
            if (!stateSaved) {
                val args = Bundle()
                fragment.arguments = args
                try {
                    val manager = childFragmentManager
                    val fragmentTransaction = manager.beginTransaction()
                    val ft = fragmentTransaction.replace(R.id.edit_fragment_holder, fragment, "edit")
                    ft.commit()
                } catch (e: Exception) {
                    return
                }
            }

            return
        }
    }

    /**
     * Does nothing until MensesDataProvider has records. The animation is posted to the calendar's
     * queue, so it starts after the current UI work finishes.
     */
    private fun refreshIndicators(celebrate: Boolean) {
        if (MensesDataProvider.hasRecords()) {
            this.calendarView!!.post(
                    Runnable {
                        playImproveAnimation(celebrate)
                    },
            )
        }
    }

    private fun onDaySelected(day: CalendarDay) {
        val last = lastSelectedDay
        // Compared before lastSelectedDay is overwritten, so a second tap on the same day counts
        // as a double click.
        val isDoubleClick = last != null && last == day

        lastSelectedDay = CalendarDay.from(day.calendar.clone() as Calendar)
        val today = CalendarDay.today()
        // Today and earlier days get the period controls. A future day hides them, and a second
        // tap on the same future day also shows a failure toast.
        if (day.isBefore(today) || day == today) {
            this.showPeriodCheck(day)
        } else {
            if (isDoubleClick) {
                UiHelper.showToast(this.getString(R.string.failed_msg_selection), false)
            }
            this.hidePeriodCheck()
        }
    }

    /**
     * Plays two stages. First the progress layer of the text's background fills over 1500 ms, and
     * then the Lottie animation plays. The flag decides, via showInterstitialAd, whether an ad may
     * appear between the stages. If the background has no ClipDrawable progress layer, nothing
     * runs after the visibility changes.
     */
    private fun playImproveAnimation(shouldShowInterstitial: Boolean) {
        tvImprovePeriodFinish!!.visibility = View.GONE
        tvPeriodPredictImproving!!.visibility = View.VISIBLE

        val layerDrawable = tvPeriodPredictImproving!!.background
        if (layerDrawable is LayerDrawable) {
            val drawable = layerDrawable.findDrawableByLayerId(android.R.id.progress)
            if (drawable is ClipDrawable) {
                // 10000 is a Drawable's full level, so the ClipDrawable goes from fully clipped to
                // fully shown.
                val levelAnimator = ObjectAnimator.ofInt(0, 10000).setDuration(1500)
                levelAnimator.addUpdateListener { animation -> drawable.level = animation.animatedValue as Int }
                levelAnimator.addListener(
                        object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                tvPeriodPredictImproving!!.visibility = View.GONE
                                lavImproveAnim!!.visibility = View.VISIBLE
                                showInterstitialAd(shouldShowInterstitial)
                                lavImproveAnim!!.addAnimatorListener(ImproveAnimListener(this@CalendarFragment))
                                lavImproveAnim!!.playAnimation()
                            }

                            // A cancelled fill skips the Lottie stage and goes straight to the
                            // delayed reset.
                            override fun onAnimationCancel(animation: Animator) {
                                scheduleImproveReset()
                            }

                            override fun onAnimationRepeat(animation: Animator) {}
                        },
                )
                levelAnimator.start()
            }
        }
    }

    private fun removeEventsOfMonth(calendar: Calendar) {
        // postInvalidate asks for a redraw through the view's message queue after the month's
        // events are dropped.
        this.calendarView!!.removeEventsFromMonth(calendar.timeInMillis)
        this.calendarView!!.postInvalidate()
    }

    private fun updateTitle(date: Date) {
        val flags = 524340
        val formatStr = DateUtils.formatDateTime(context, date.time, flags)
        tvTitle!!.text = formatStr
    }

    /**
     * PeriodRecordPolicy.markPeriod does the marking, after which the month's events are dropped
     * and the controls redrawn.
     */
    private fun markPeriodStart(day: CalendarDay) {
        val record = this.selectedRecord
        PeriodRecordPolicy.markPeriod(day, record)
        this.refreshAfterDayChange(day)
    }

    /**
     * Makes day an end with state 13 and then changes its neighbours. Looking back up to 5 days, a
     * 13 becomes 12 and stops the walk, an 11 stops it, and a 0 becomes 12. Looking ahead up to 5
     * days, each day becomes 10 while hasMarkWithinNextDays(day, 4) holds. Example: ending on the
     * 10th with state 11 on the 8th turns the 9th into 12 and stops at the 8th.
     */
    private fun markPeriodEnd(day: CalendarDay) {
        val record = this.selectedRecord
        record.state = 13
        PeriodSyncManager.saveRecord(day, record)
        PeriodSyncManager.updateRecordState(day, AppHelper.unboxIntOr(record.getCompactState(), 0))

        val previousCalendar = day.calendar.clone() as Calendar
        for (i in 0..<5) {
            previousCalendar.add(Calendar.DATE, -1)
            val previousDay = CalendarDay.from(previousCalendar)
            var previousRecord = PeriodSyncManager.getRecordForDay(previousDay)
            if (previousRecord == null) {
                // A day with no stored record gets a fresh UserRecord in memory, which is saved
                // only if its state changes.
                previousRecord = UserRecord(previousDay.calendar.timeInMillis)
            }
            if (AppHelper.unboxIntOr(previousRecord.getCompactState(), 0) == 13) {
                previousRecord.state = 12
                PeriodSyncManager.saveRecord(previousDay, previousRecord)
                PeriodSyncManager.updateRecordState(previousDay, AppHelper.unboxIntOr(previousRecord.getCompactState(), 0))
                break
            }
            if (AppHelper.unboxIntOr(previousRecord.getCompactState(), 0) == 11) {
                break
            }
            if (AppHelper.unboxIntOr(previousRecord.getCompactState(), 0) == 0) {
                previousRecord.state = 12
                PeriodSyncManager.saveRecord(previousDay, previousRecord)
                PeriodSyncManager.updateRecordState(previousDay, AppHelper.unboxIntOr(previousRecord.getCompactState(), 0))
            }
        }

        val nextCalendar = day.calendar.clone() as Calendar
        for (i in 0..<5) {
            nextCalendar.add(Calendar.DATE, 1)
            val nextDay = CalendarDay.from(nextCalendar)
            val nextRecord = PeriodRecordPolicy.getOrCreateRecord(nextDay)
            val hasFollowingPeriod = CalendarDateUtils.hasMarkWithinNextDays(nextDay, 4)
            if (!hasFollowingPeriod) {
                break
            }
            nextRecord.state = 10
            PeriodSyncManager.saveRecord(nextDay, nextRecord)
            PeriodSyncManager.updateRecordState(nextDay, AppHelper.unboxIntOr(nextRecord.getCompactState(), 0))
        }
        this.refreshAfterDayChange(day)
    }

    private fun onTodayClick() {
        this.selectToday()
    }

    /**
     * Keeps the selected day-of-month when the month changes, clamped to the new month's length.
     * Example: the 31st moving into a 28-day month becomes the 28th.
     */
    private fun selectDayInMonth(calendar: Calendar) {
        val oldDay = calendarView!!.currentSelectDay
        val newDayDate = calendar.clone() as Calendar
        val oldDayOfMonth = oldDay.get(Calendar.DAY_OF_MONTH)
        val newMaxDayOfMonth = newDayDate.getActualMaximum(Calendar.DAY_OF_MONTH)
        if (oldDayOfMonth > newMaxDayOfMonth) {
            newDayDate.set(Calendar.DAY_OF_MONTH, newMaxDayOfMonth)
        } else {
            newDayDate.set(Calendar.DAY_OF_MONTH, oldDayOfMonth)
        }
        calendarView!!.setCurrentDate(newDayDate.time)
        val newDay = CalendarDay.from(newDayDate)
        this.onDaySelected(newDay)
    }

    /**
     * Chooses the radio button and label for day. The default is button 110 with the not-predicted
     * text. A day with state 0 and no period nearby switches only the text to predict_mark. A day
     * with state 11 gets button 100 and the predict_mark text, and state 13 gets button 100 with
     * the default text. Other states, such as 10 or 12, keep the defaults.
     */
    private fun buildPeriodCheckState(day: CalendarDay): StateInfo {
        val record = PeriodRecordPolicy.getOrCreateRecord(day)
        val stateInfo = StateInfo()
        stateInfo.state = 110
        stateInfo.stateText = mContext.getString(R.string.period_check_state_not_predicted)
        when (AppHelper.unboxIntOr(record.getCompactState(), 0)) {
            0 -> if (!CalendarDateUtils.hasPeriodNearby(day)) {
                stateInfo.stateText = mContext.getString(R.string.period_check_state_predict_mark)
            }
            11 -> {
                stateInfo.state = 100
                stateInfo.stateText = mContext.getString(R.string.period_check_state_predict_mark)
            }
            13 -> stateInfo.state = 100
        }
        return stateInfo
    }

    /**
     * Observer of timeMillisSignal that selects the posted time. A value of 0 is ignored.
     */
    fun onSelectedTimeChanged(receivedTimeMillis: Long?) {
        try {
            if (receivedTimeMillis != null && receivedTimeMillis.toLong() == 0L) {
                return
            }

            // Resetting the signal to 0 stops the same time from being handled again. That 0 comes
            // back through this method and returns at the guard.
            DataStore.timeMillisSignal().postValue(0L)
            calendarView!!.post(
                    Runnable {
                        val day = CalendarDay.from(receivedTimeMillis!!)
                        this@CalendarFragment.selectDay(day)

                        val store = DataStore
                        // pendingSelectFlag is consumed once: it is cleared and the animation
                        // plays with celebrate false, so no ad follows.
                        val flag = AppHelper.unboxBoolOr(store.pendingSelectFlag().value, false)
                        if (flag) {
                            store.pendingSelectFlag().postValue(false)
                            this@CalendarFragment.refreshIndicators(false)
                        }
                    },
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun getLayoutId(): Int = R.layout.frag_calendar

    /**
     * Style hook for the calendar's today indicator, installed in onViewCreated. It returns true
     * only for days up to today whose compact state is 11, 12 or 13. Future days, a null state and
     * any other state give false.
     */
    public override fun isDuringPeriod(calendar: Calendar): Boolean {
        val day = CalendarDay.from(calendar)
        val record = PeriodRecordPolicy.getOrCreateRecord(day)
        if (!day.isAfter(CalendarDay.today())) {
            if (record != null && record.getCompactState() != null) {
                val state = record.getCompactState()
                if (state == null || state != 11) {
                    val state2 = record.getCompactState()
                    if (state2 == null || state2 != 12) {
                        val state3 = record.getCompactState()
                        if (state3 == null || state3 != 13) {
                            return false
                        }
                    }
                }
                return true
            }
            return false
        }
        return false
    }

    /**
     * day must not be null. The month before day has its events dropped, and the period controls
     * are redrawn for lastSelectedDay rather than for day.
     */
    fun refreshAfterDayChange(day: CalendarDay?) {
        val date = day!!.calendar.clone() as Calendar
        date.add(Calendar.MONTH, -1)
        this.removeEventsOfMonth(date)
        val last = lastSelectedDay
        if (last != null) {
            this.showPeriodCheck(last)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 10000 turns the notes empty guide on and refreshes the notes fragment's add
        // button if that fragment exists.
        if (requestCode == 10000) {
            NotesDisplayFragment.Companion.setShowEmptyGuide(true)
            val fragment = notesFragment
            fragment?.updateEmptyAddButton()
        }
    }

    public override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_desc_container -> {
                val intent = Intent(this.context, GlossaryExplainActivity::class.java)
                startActivity(intent)
            }
            R.id.todayBtn -> {
                // 点击了 TODAY 按钮
                this.onTodayClick()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity is kept as mContext, which is later used for strings, dialogs and the
        // guide check on re-creation.
        this.mContext = this.activity
    }

    public override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        // rootView is built once and reused. Later calls skip the setup and, if the host has just
        // shown its guide, reselect today and clear that flag.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState)

            // 当前月份
            val calendar = Calendar.getInstance()
            val month = calendar.time
            this.updateTitle(month)
            calendar.add(Calendar.YEAR, -1)
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH))
            val maxDate = Calendar.getInstance()
            maxDate.add(Calendar.YEAR, 1)
            maxDate.set(Calendar.DAY_OF_MONTH, maxDate.getActualMaximum(Calendar.DAY_OF_MONTH))
            calendarView!!.setUseThreeLetterAbbreviation(true)
            // The first day of the week follows the app's locale setting, not the device default.
            calendarView!!.setFirstDayOfWeek(Calendar
                    .getInstance(LocaleConfig.getAppLocale())
                    .firstDayOfWeek,)
            calendarView!!.setListener(this)

            // 换月份
            ibtnPrevMonth!!.setOnClickListener { calendarView!!.showPreviousMonth() }
            ibtnNextMonth!!.setOnClickListener { calendarView!!.showNextMonth() }
            calendarView!!.setEventIndicatorStyle(4)
            calendarView!!.setMultiEventProvider(MultiEventProvider())
            calendarView!!.setSingleEventProvider(SingleEventProvider())
            calendarView!!.shouldDrawIndicatorsBelowSelectedDays(true)

            periodCheckView!!.setOnPeriodRadioBtnClickListener(periodRadioListener)
            todayBtn!!.setOnClickListener(this)
            // Posted so today is selected after this method returns and the calendar is attached.
            calendarView!!.post(Runnable { this@CalendarFragment.selectToday() })
            rootView.setTag(R.id.tag_calendar_utils, CalendarUtils.getInstance())

            // 当前显示月份的第一天
            val firstMonthDate = calendarView!!.firstDayOfCurrentMonth
            // firstDayOfCurrentMonth may be null, in which case the month tag is left unset.
            if (firstMonthDate != null) {
                val firstMonthCalendar = Calendar.getInstance()
                firstMonthCalendar.time = firstMonthDate
                rootView.setTag(R.id.tag_month_calendar, firstMonthCalendar)
            }

            // Glossary entry is shown for Chinese and English locales only.
            if (AppHelper.isLocaleSupported(Locale.CHINESE) || AppHelper.isLocaleSupported(Locale.ENGLISH)) {
                ivDescClickFlag!!.visibility = View.VISIBLE
                this.llDescContainer!!.setOnClickListener(this)
            }
        } else {
            val context = mContext
            if (context is MainActivity) {
                val mainActivity = context
                if (mainActivity.isGuideShown()) {
                    this.rootView.post { this.selectToday() }
                    mainActivity.setGuideShown(false)
                }
            }
        }
        return rootView
    }

    /**
     * During guide step 1 the host's setup-period action is enabled only for today or earlier
     * days. Every click then goes through onDaySelected.
     */
    public override fun onDayClick(dateClicked: Date) {
        val activity = this.activity
        if (activity is MainActivity) {
            val mainActivity = activity
            val guideStep = mainActivity.guideStepIndex
            val step = AppHelper.unboxIntOr(guideStep, -1)
            if (step == 1) {
                val selectedDay = CalendarDay.from(dateClicked)
                mainActivity.setSetupPeriodEnabled(!selectedDay.isAfter(CalendarDay.today()))
            }
        }
        val checkDay = CalendarDay.from(dateClicked)
        this.onDaySelected(checkDay)
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        val store = DataStore
        // Removes the observers registered with this fragment as owner from the six DataStore
        // signals that onViewCreated observes.
        store.dataChangedSignal().removeObservers(this)
        store.refreshSignal().removeObservers(this)
        store.todayRecordsSignal().removeObservers(this)
        store.recordsSignal().removeObservers(this)
        store.notesBackSignal().removeObservers(this)
        store.timeMillisSignal().removeObservers(this)
    }

    public override fun onMonthScroll(firstDayOfNewMonth: Date) {
        this.updateTitle(firstDayOfNewMonth)
        // The title follows the scroll at once, while the new selection is posted so it runs after
        // the calendar finishes its month change.
        val checkDay = CalendarDay.from(firstDayOfNewMonth).calendar
        this.calendarView!!.post(Runnable { this@CalendarFragment.selectDayInMonth(checkDay) })
    }

    public override fun onPause() {
        super.onPause()
        // Pending toasts are cancelled so they do not linger once the tab is left.
        UiHelper.cancelToasts()
    }

    public override fun onResume() {
        super.onResume()
        this.applyPendingGuide(rootView)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        textViewToday!!.setOnClickListener { this.selectToday() }
        val store = DataStore
        // All observers below are tied to viewLifecycleOwner, so they stop delivering once the
        // view is destroyed.
        store.refreshSignal().observe(viewLifecycleOwner) { needRefresh ->
            if (needRefresh != null && needRefresh) {
                invalidateCalendar()
            }
        }
        store.notesBackSignal().observe(viewLifecycleOwner) { back ->
            if (back != null && back && activity is MainActivity) {
                try {
                    val mainActivity = activity as MainActivity
                    mainActivity.maybeShowRate("LogNotesBack")
                } catch (e: Exception) {
                    // Failures of the rate prompt are ignored.
                }
            }
        }
        // Both record signals refresh from the first record date, which drops that day's previous
        // month and redraws the controls for the last selected day.
        store.todayRecordsSignal().observe(viewLifecycleOwner) { todayRecords ->
            if (todayRecords != null && todayRecords) {
                this@CalendarFragment.refreshAfterDayChange(CalendarDay.from(MensesDataProvider.getFirstRecordDate()))
            }
        }
        store.recordsSignal().observe(viewLifecycleOwner) { refreshed ->
            if (refreshed != null && refreshed) {
                this@CalendarFragment.refreshAfterDayChange(CalendarDay.from(MensesDataProvider.getFirstRecordDate()))
            }
        }

        NotesDisplayFragment.Companion.setShowEmptyGuide(true)
        store.timeMillisSignal().observe(viewLifecycleOwner) { receivedTimeMillis: Long? ->
            this@CalendarFragment.onSelectedTimeChanged(
                    receivedTimeMillis,
            )
        }

        AnalyticsLogger.logEventSimple(this.activity, "Page_TabCalendar_Appear")
        // Lets the calendar ask isDuringPeriod when styling today's indicator.
        this.calendarView!!.setTodayIndicatorStyleProvider(this)
    }

    fun invalidateCalendar() {
        this.calendarView!!.invalidate()
    }

    /**
     * Result of buildPeriodCheckState: the radio button id to check and the label text for the
     * control.
     */
    private inner class StateInfo internal constructor() {
        var state: Int = 0
        var stateText: String? = null
    }

    companion object {
        /**
         * Kept outside the fragment with an explicit reference to it. It shows the finish text
         * when the Lottie animation starts, and schedules the delayed reset when it ends or is
         * cancelled.
         */
        private class ImproveAnimListener(private val fragment: CalendarFragment) : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
                this.fragment.scheduleImproveReset()
            }

            override fun onAnimationEnd(animation: Animator) {
                this.fragment.scheduleImproveReset()
            }

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {
                fragment.tvImprovePeriodFinish!!.visibility = View.VISIBLE
            }
        }
    }
}

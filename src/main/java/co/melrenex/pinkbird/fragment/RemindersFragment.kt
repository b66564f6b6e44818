/*
 * Drives a screen of six reminder rows, each with a title, a text summary and an on/off switch,
 * keyed by ids 0 to 5 that double as row indexes. Stored reminders come from the DataStore
 * LiveData through getRemind, which falls back to a default when none is stored. refreshAllRows
 * redraws the row text and updateSwitches redraws the switches. Tapping a row opens an edit
 * activity; clicking a switch saves the new enable state on an IO thread, redraws that row and
 * calls rescheduleNotifications. Every action first passes hasPeriodData, which blocks it and
 * shows an exit dialog when today's period data has no start.
 */
package co.melrenex.pinkbird.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.DrugRemindEditActivity
import co.melrenex.pinkbird.activity.RemindEditActivity
import co.melrenex.pinkbird.bean.FreeAdStrategy
import co.melrenex.pinkbird.bean.InternalAd
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.room.RemindsRepository
import co.melrenex.pinkbird.view.CalendarPermDialog
import app.util.AppHelper
import app.util.AppPrefs
import app.util.CalendarDateUtils
import app.util.CalendarPermissions
import app.util.GoogleBrandCheck
import app.util.NewFunctionHelper
import analytics.AnalyticsLogger
import app.period.sync.DataStore
import app.period.sync.PeriodSyncManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import app.remind.RemindHelper

/**
 * Id of the drug reminder: used as its remind id, as its row index in updateRowText, and as the
 * "remindId" extra for DrugRemindEditActivity.
 */
private const val DRUM_ROW_ID = 5

// Fragment showing reminder rows and internal ad info.
class RemindersFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_my_reminders
    /**
     * Set by every reminders LiveData emission and cleared by onResume; while it is true, a new
     * emission skips the immediate redraw and leaves it to onResume.
     */
    private var needsRefresh = false
    /**
     * Built once on first need and reused, so repeated failed hasPeriodData checks never stack
     * several exit dialogs.
     */
    private var exitDialog: AlertDialog? = null
    /**
     * Non-null while a notification dialog is up; its dismiss listener sets it back to null so the
     * dialog can be shown again later.
     */
    private var notificationDialog: MaterialDialog? = null
    /**
     * Internal ad read from AppHelper, read again by the delayed retry in initViews.
     */
    private var ad: InternalAd? = null
    /**
     * Created lazily on first use and reused for later prompts.
     */
    private var calendarPermDialog: CalendarPermDialog? = null
    /**
     * Runs the one delayed ad retry posted by initViews.
     */
    private val handler = Handler()
    /**
     * Does nothing when both calendar permissions are granted. Because the rationale override
     * below returns true whenever WRITE_CALENDAR is missing, a missing write permission shows the
     * in-app dialog, while a missing read permission alone goes straight to the system request.
     */
    private fun requestCalendarPermission() {
        if (!CalendarPermissions.hasPermissions(mContext, PERMISSION_READ_CALENDAR, PERMISSION_WRITE_CALENDAR)) {
            if (shouldShowRequestPermissionRationale(PERMISSION_WRITE_CALENDAR)) {
                showCalendarPermDialog()
            } else {
                ActivityCompat.requestPermissions(activity as Activity, CalendarPermissions.CALENDAR_PERMISSIONS, REQUEST_CALENDAR_PERMISSION)
            }
        }
    }

    /**
     * Builds the summary shown for an enabled reminder. Ids 0 to 4 take the first stored time,
     * formatted as a short date from PeriodSyncManager plus "HH:mm"; for example hour 7, min 5
     * gives "... 07:05". An empty time list makes [0] or reduce throw.
     */
    private fun describeRemind(id: Int, remind: UserRemind): String {
        return when (id) {
            // Only the period-start summary appends five spaces and the period-started text after
            // the time.
            PERIOD_START -> RemindHelper.getTimes(remind)[0].run {
                CalendarDateUtils.formatShortDate(PeriodSyncManager.getCurrentCalendar()) + " " + AppHelper.formatString("%02d", hour) + ":" + AppHelper.formatString("%02d", min) + "     " + mContext.getString(
                    R.string.period_started_text
                )
            }

            OVULATION_DATE -> RemindHelper.getTimes(remind)[0].run {
                CalendarDateUtils.formatShortDate(PeriodSyncManager.getOvulationCalendar()) + " " + AppHelper.formatString("%02d", hour) + ":" + AppHelper.formatString("%02d", min)
            }

            FERTILITY_START -> RemindHelper.getTimes(remind)[0].run {
                CalendarDateUtils.formatShortDate(PeriodSyncManager.getFertileCalendar()) + " " + AppHelper.formatString("%02d", hour) + ":" + AppHelper.formatString("%02d", min)
            }

            PERIOD_END -> RemindHelper.getTimes(remind)[0].run {
                CalendarDateUtils.formatShortDate(PeriodSyncManager.getNextCalendar()) + " " + AppHelper.formatString("%02d", hour) + ":" + AppHelper.formatString("%02d", min)
            }

            FERTILITY_END -> RemindHelper.getTimes(remind)[0].run {
                CalendarDateUtils.formatShortDate(PeriodSyncManager.getPreviousCalendar()) + " " + AppHelper.formatString("%02d", hour) + ":" + AppHelper.formatString("%02d", min)
            }

            // Joins every drug time with a single space, e.g. 8:00 and 20:30 give "08:00 20:30",
            // and inserts the result into drug_remind_text.
            DRUM_ROW_ID -> RemindHelper.getTimes(remind).map { AppHelper.formatString("%02d", it.hour) + ":" + AppHelper.formatString("%02d", it.min) }
                .reduce { acc, s -> "$acc $s" }.let { getString(R.string.drug_remind_text, it) }

            else -> throw IllegalArgumentException("the remind id is not supported: $id")
        }
    }

    /**
     * Wires the six row containers to onViewClick and the six switches to switchClickListener.
     * Switch states are set before the listeners are attached, and a programmatic isChecked change
     * does not fire an OnClickListener anyway, so this start-up pass saves nothing.
     */
    private fun initViews() {
        requireView().findViewById<TextView>(R.id.tvPeriodStartTitle).setText(R.string.period_start)
        requireView().findViewById<TextView>(R.id.tvPeriodEndTitle).setText(R.string.period_end)
        requireView().findViewById<TextView>(R.id.tvOvulationStartTitle).setText(R.string.fertility_start)
        requireView().findViewById<TextView>(R.id.tvOvulationDayTitle).setText(R.string.ovulation_date)
        requireView().findViewById<TextView>(R.id.tvOvulationEndTitle).setText(R.string.fertility_end)
        requireView().findViewById<TextView>(R.id.tvTakeDrugTitle).setText(R.string.take_drug_title)

        requireView().findViewById<LinearLayout>(R.id.vgPeriodStartContainer).setOnClickListener { onViewClick(it) }
        requireView().findViewById<LinearLayout>(R.id.vgPeriodEndContainer).setOnClickListener { onViewClick(it) }
        requireView().findViewById<LinearLayout>(R.id.vgOvulationStartContainer).setOnClickListener { onViewClick(it) }
        requireView().findViewById<LinearLayout>(R.id.vgOvulationDayContainer).setOnClickListener { onViewClick(it) }
        requireView().findViewById<LinearLayout>(R.id.vgOvulationEndContainer).setOnClickListener { onViewClick(it) }
        requireView().findViewById<LinearLayout>(R.id.vgTakeDrugContainer).setOnClickListener { onViewClick(it) }
        updateSwitches()
        requireView().findViewById<SwitchCompat>(R.id.switchPeriodStartNotice).setOnClickListener(switchClickListener)
        requireView().findViewById<SwitchCompat>(R.id.switchPeriodEndNotice).setOnClickListener(switchClickListener)
        requireView().findViewById<SwitchCompat>(R.id.switchOvulationStartNotice).setOnClickListener(switchClickListener)
        requireView().findViewById<SwitchCompat>(R.id.switchOvulationDayNotice).setOnClickListener(switchClickListener)
        requireView().findViewById<SwitchCompat>(R.id.switchOvulationEndNotice).setOnClickListener(switchClickListener)
        requireView().findViewById<SwitchCompat>(R.id.switchTakeDrugNotice).setOnClickListener(switchClickListener)
        refreshAllRows()

        // When no ad is available yet, showAd runs once more after 2000 ms; if the ad is still
        // null then, showAd hides the ad card.
        ad = AppHelper.getInternalAd()
        if (ad != null) {
            showAd()
        } else {
            handler.postDelayed({
                ad = AppHelper.getInternalAd()
                showAd()
            }, 2000)
        }
    }

    /**
     * CompoundButton toggles its state before calling the click listener, so isChecked here is the
     * new state. Without period data the switch is forced back off; otherwise turning it on first
     * routes to a permission or notification prompt, and the change is then saved.
     */
    private val switchClickListener = View.OnClickListener { view ->
        if (view is SwitchCompat) {
            if (!hasPeriodData()) {
                view.isChecked = false
            } else {
                if (view.isChecked) {
                    // The calendar prompt is reached only on non-Google devices, only while the
                    // calendar alert has never been shown, and only with calendar permissions
                    // missing; every other case goes to the notification check.
                    if (!GoogleBrandCheck.isGoogleDevice() && !AppPrefs.isCalendarAlertShown() &&
                        !CalendarPermissions.hasPermissions(mContext, PERMISSION_READ_CALENDAR, PERMISSION_WRITE_CALENDAR)) {
                        requestCalendarPermission()
                    } else {
                        showNotificationDialog()
                    }
                }
                onSwitchChanged(view)
            }
        }
    }

    /**
     * Maps the switch to its row index, copies the checked state into that reminder, saves it,
     * redraws the row text and reschedules. A switch id outside the six gives -1 and nothing
     * happens.
     */
    @SuppressLint("WrongConstant")
    private fun onSwitchChanged(view: SwitchCompat) {
        // Forces the switch off again and stops when there is no period data, so a stale on state
        // is never saved.
        if (!hasPeriodData()) {
            view.isChecked = false
            return
        }
        val index = when (view.id) {
            R.id.switchPeriodStartNotice -> {
                if (view.isChecked) {
                }
                0
            }

            R.id.switchPeriodEndNotice -> 1
            R.id.switchOvulationStartNotice -> 2
            R.id.switchOvulationDayNotice -> 3
            R.id.switchOvulationEndNotice -> 4
            R.id.switchTakeDrugNotice -> 5
            else -> -1
        }
        if (index >= 0) {
            val remind = getRemind(index)
            // getRemind may return a fresh default reminder, so the first toggle of a never-stored
            // reminder creates its stored record.
            remind.enable = view.isChecked
            saveRemind(remind)
            updateRowText(index, remind)
            rescheduleNotifications()
        }
    }

    /**
     * Shows the ad card only when an ad exists and FreeAdStrategy.freeAd(0, "") returns false;
     * otherwise the card is hidden.
     */
    private fun showAd() {
        // The view may already be gone when this runs delayed
        val rlAd = view?.findViewById<RelativeLayout>(R.id.rlAd)
        if (rlAd != null && activity != null) {
            val adAllowed = !FreeAdStrategy.freeAd(0, "")
            if (ad != null && adAllowed) {
                AnalyticsLogger.logEventSimple(activity, "Reminders_homead_show")
                rlAd.visibility = View.VISIBLE
                rlAd.setOnClickListener {
                    AnalyticsLogger.logEventSimple(activity, "Reminders_homead_click")
                    // ad is read at click time, so it uses whatever value the field holds then.
                    AppHelper.openUrlInStore(it.context, ad?.ad_click)
                }
                Glide.with(requireActivity()).load(ad?.icon_url).into(requireView().findViewById<ImageView>(R.id.ivAdIcon))
                requireView().findViewById<TextView>(R.id.tvAdTitle).text = ad?.ad_name
                requireView().findViewById<TextView>(R.id.tvAdContent).text = ad?.ad_desc
            } else {
                rlAd.visibility = View.GONE
            }
        }
    }

    /**
     * Allow starts the system calendar permission request; Cancel falls through to the
     * notification prompt.
     */
    private fun showCalendarPermDialog() {
        if (calendarPermDialog == null) {
            calendarPermDialog = CalendarPermDialog(mContext, View.OnClickListener {
                if (it.id == R.id.tv_confirm) {
                    AnalyticsLogger.logEventSimple(mContext, "Alert_CalendarAccess_Click_Allow")
                    ActivityCompat.requestPermissions(activity as Activity, CalendarPermissions.CALENDAR_PERMISSIONS, REQUEST_CALENDAR_PERMISSION)
                } else if (it.id == R.id.tv_cancel) {
                    AnalyticsLogger.logEventSimple(mContext, "Alert_CalendarAccess_Click_Cancel")
                    showNotificationDialog()
                }
            })
        }
        calendarPermDialog?.setCancelable(false)
        calendarPermDialog?.show()
        AnalyticsLogger.logEventSimple(mContext, "Alert_CalendarAccess_Show")
        // Recording the alert as shown makes switchClickListener skip the calendar branch on every
        // later switch-on.
        AppPrefs.markCalendarAlertShown()
    }

    /**
     * OK records the exit time in AppPrefs and finishes the host activity; Cancel only closes the
     * dialog.
     */
    private fun showExitDialog() {
        if (exitDialog == null) {
            exitDialog = AlertDialog.Builder(requireActivity())
                .setMessage(R.string.first_mark_tip)
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }.setPositiveButton(getString(R.string.ok)) { _, _ ->
                    AppPrefs.setLastExitTime(System.currentTimeMillis())
                    activity?.finish()
                }.create()
        }
        // Avoids calling show again on a dialog that is already visible.
        if (!exitDialog!!.isShowing) {
            exitDialog?.show()
        }
    }

    /**
     * Each row index matches its remind id constant, so row 2 (fertility start) is filled from
     * reminder 2.
     */
    private fun refreshAllRows() {
        updateRowText(0, getRemind(PERIOD_START))
        updateRowText(1, getRemind(PERIOD_END))
        updateRowText(2, getRemind(FERTILITY_START))
        updateRowText(3, getRemind(OVULATION_DATE))
        updateRowText(4, getRemind(FERTILITY_END))
        updateRowText(5, getRemind(DRUM_ROW_ID))
    }

    /**
     * Enabled reminders show the describeRemind summary; disabled ones, including a null enable,
     * show RemindHelper's description of the stored content. An index outside 0 to 5 throws.
     */
    private fun updateRowText(index: Int, remind: UserRemind) {
        val textView = when (index) {
            0 -> requireView().findViewById<TextView>(R.id.tvPeriodStartContent)
            1 -> requireView().findViewById<TextView>(R.id.tvPeriodEndContent)
            2 -> requireView().findViewById<TextView>(R.id.tvOvulationStartContent)
            3 -> requireView().findViewById<TextView>(R.id.tvOvulationDayContent)
            4 -> requireView().findViewById<TextView>(R.id.tvOvulationEndContent)
            5 -> requireView().findViewById<TextView>(R.id.tvTakeDrugContent)
            else -> throw IllegalArgumentException("the remind id is not supported: $index")
        }
        textView.text = if (remind.enable == true) describeRemind(index, remind) else RemindHelper.describeContent(index, remind.content)
    }

    /**
     * Sets each switch from its stored enable flag, treating null as off, and then calls
     * rescheduleNotifications with the new states.
     */
    private fun updateSwitches() {
        requireView().findViewById<SwitchCompat>(R.id.switchPeriodStartNotice)?.isChecked = getRemind(0).enable == true
        requireView().findViewById<SwitchCompat>(R.id.switchPeriodEndNotice)?.isChecked = getRemind(1).enable == true
        requireView().findViewById<SwitchCompat>(R.id.switchOvulationStartNotice)?.isChecked = getRemind(2).enable == true
        requireView().findViewById<SwitchCompat>(R.id.switchOvulationDayNotice)?.isChecked = getRemind(3).enable == true
        requireView().findViewById<SwitchCompat>(R.id.switchOvulationEndNotice)?.isChecked = getRemind(4).enable == true
        requireView().findViewById<SwitchCompat>(R.id.switchTakeDrugNotice)?.isChecked = getRemind(5).enable == true
        rescheduleNotifications()
    }

    /**
     * Without period data the tap is ignored, after the exit dialog is shown. Rows 0 to 4 open
     * RemindEditActivity with "id" and "title" extras; the drug row opens its own editor with
     * "remindId" and returns early.
     */
    private fun onViewClick(view: View) {
        if (!hasPeriodData()) {
            return
        }
        var id = -1
        var titleId = 0
        when (view.id) {
            R.id.vgPeriodStartContainer -> {
                AnalyticsLogger.logEventSimple(activity, "Page_Reminders_Click_PeriodStarts")
                id = 0
                titleId = R.string.period_start
            }

            R.id.vgPeriodEndContainer -> {
                id = 1
                titleId = R.string.period_end
                AnalyticsLogger.logEventSimple(activity, "Page_Reminders_Click_PeriodEnds")
            }

            R.id.vgOvulationStartContainer -> {
                id = 2
                titleId = R.string.fertility_start
                AnalyticsLogger.logEventSimple(activity, "Page_Reminders_Click_FertilityStarts")
            }

            R.id.vgOvulationDayContainer -> {
                id = 3
                titleId = R.string.ovulation_date
                AnalyticsLogger.logEventSimple(activity, "Page_Reminders_Click_Ovulation")
            }

            R.id.vgOvulationEndContainer -> {
                id = 4
                titleId = R.string.fertility_end
                AnalyticsLogger.logEventSimple(activity, "Page_Reminders_Click_FertilityEnds")
            }

            R.id.vgTakeDrugContainer -> {
                val intent = Intent(mContext, DrugRemindEditActivity::class.java)
                intent.putExtra("title", getString(R.string.take_drug_title))
                intent.putExtra("remindId", DRUM_ROW_ID)
                startActivity(intent)
                AnalyticsLogger.logEventSimple(activity, "Page_Reminders_Click_TakePill")
                return
            }
        }
        // Only an unmatched view keeps id at -1; no editor is opened for it.
        if (id < 0) {
            return
        }
        val intent = Intent(mContext, RemindEditActivity::class.java)
        intent.putExtra("title", getString(titleId))
        intent.putExtra("id", id)
        startActivity(intent)
    }

    /**
     * Writes the reminder on an IO thread without waiting or keeping the subscription; the caller
     * redraws the row from the same in-memory object right away.
     */
    private fun saveRemind(remind: UserRemind) {
        Observable.just(remind)
            .subscribeOn(Schedulers.io())
            .subscribe {
                RemindsRepository.insertOrUpdate(it)
            }
    }

    /**
     * Not a pure check: on missing data it shows the exit dialog, and on success it records in
     * AppPrefs that period data exists.
     */
    private fun hasPeriodData(): Boolean {
        val todayPeriodData = PeriodSyncManager.getTodayPeriodData()
        if (todayPeriodData == null || todayPeriodData.periodStart == null) {
            showExitDialog()
            return false
        } else {
            AppPrefs.setHasPeriodData(true)
        }
        return true
    }

    /**
     * Does nothing when notifications are already enabled or a notification dialog is already up;
     * OK opens this app's notification settings.
     */
    private fun showNotificationDialog() {
        val context = requireContext()
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            if (notificationDialog == null) {
                notificationDialog = MaterialDialog.Builder(requireContext()).title(R.string.open_notice_title).content(R.string.open_notice_tip)
                    .positiveColor(ContextCompat.getColor(mContext, com.google.android.material.R.color.design_default_color_primary))
                    .negativeColor(ContextCompat.getColor(mContext, com.google.android.material.R.color.design_default_color_primary)).positiveText(android.R.string.ok).negativeText(android.R.string.cancel)
                    .dismissListener {
                        notificationDialog = null
                    }.onPositive { _, _ ->
                        try {
                            val intent = Intent()
                            // Android O and later read the package from the APP_PACKAGE extra;
                            // older versions read the "app_package" and "app_uid" extras.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                intent.putExtra("android.provider.extra.APP_PACKAGE", mContext.packageName)
                            } else {
                                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                intent.putExtra("app_package", mContext.packageName)
                                intent.putExtra("app_uid", mContext.applicationInfo.uid)
                            }
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }.build()
                notificationDialog?.show()
            }
        }
    }

    /**
     * Reads the switch widgets, not stored data. With every switch off it returns at once; with at
     * least one on it calls consumeFunction(2).
     */
    private fun rescheduleNotifications() {
        val hasNotice = listOf(
            R.id.switchPeriodStartNotice, R.id.switchPeriodEndNotice, R.id.switchOvulationStartNotice, R.id.switchOvulationDayNotice, R.id.switchOvulationEndNotice, R.id.switchTakeDrugNotice
        ).any { requireView().findViewById<CompoundButton>(it)?.isChecked == true }

        if (!hasNotice) {
            return
        }
        NewFunctionHelper.getInstance().consumeFunction(2)
    }

    /**
     * Redraws only the row text, not the switches, for a refresh left pending by a reminders
     * emission, such as one after returning from an edit screen.
     */
    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            needsRefresh = false
            refreshAllRows()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // An emission redraws rows and switches at once only when no refresh is pending; every
        // emission then marks one pending, which the next onResume clears by redrawing the rows.
        DataStore.reminders().observe(viewLifecycleOwner) {
            if (!needsRefresh) {
                refreshAllRows()
                updateSwitches()
            }
            needsRefresh = true
        }
        AnalyticsLogger.logEventSimple(activity, "Page_Reminders_Show")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only forwards to the base class; the fragment takes no action on the calendar permission
     * result here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Replaces the platform rationale rule with a plain check: true exactly when the given
     * permission is not granted.
     */
    @Suppress("DEPRECATION")
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return !CalendarPermissions.hasPermissions(mContext, permission)
    }

    /**
     * The LiveData value may be null before loading, or may lack this id; both cases return a
     * default reminder from RemindHelper, which is not saved here.
     */
    private fun getRemind(id: Int): UserRemind {
        val remind = RemindHelper.findRemindById(DataStore.reminders().value, id)
        return remind ?: RemindHelper.createDefaultRemind(id)
    }

    /**
     * Ids 0 to 4 serve as remind ids, row indexes and the "id" extra for RemindEditActivity.
     * REQUEST_CALENDAR_PERMISSION is the request code passed with every calendar permission
     * request.
     */
    companion object {
        private const val PERIOD_START = 0
        private const val PERIOD_END = 1
        private const val FERTILITY_START = 2
        private const val OVULATION_DATE = 3
        private const val FERTILITY_END = 4
        private const val PERMISSION_READ_CALENDAR = "android.permission.READ_CALENDAR"
        private const val PERMISSION_WRITE_CALENDAR = "android.permission.WRITE_CALENDAR"
        private const val REQUEST_CALENDAR_PERMISSION = 100
    }


}

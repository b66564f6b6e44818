/*
 * Hosts the app's four-tab bottom navigation and the pop-ups and guide overlay drawn above it.
 * init adds the tab fragments to the tab host in a fixed order, and the tab views then route
 * clicks to selectTab. selectTab switches the tab, restyles the icons, logs the screen name, and
 * afterwards records which fragment is current. DataStore live data drives the other events:
 * reset-to-home, a selected date, the report red dot and, only while resumed, happy clicks that
 * may lead to the rating screen. onCreate's order matters: the layout must be set before init
 * looks up the tab host, and init must run before handleLaunchIntent simulates tab clicks.
 */
package co.melrenex.pinkbird.activity

import android.animation.AnimatorSet
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.SafeFragmentTabHost
import analytics.AnalyticsLogger
import analytics.PageTracker
import app.analytics.admobAdOrNull
import app.api.ApiClient
import app.config.ServerConfigManager
import app.constants.ReportTabsFragment
import app.navigation.Navigator
import app.period.sync.DataStore
import app.period.sync.PullDataStore
import app.util.AccountBindManager
import app.util.AppHelper
import app.util.AppPrefs
import app.util.CalendarDateUtils
import app.util.CalendarPermissions
import app.util.DebugLog
import co.melrenex.pinkbird.util.LocaleHelper
import app.util.NewFunctionHelper
import app.util.SupportMail
import app.util.UiHelper
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.ad.AdmobModule
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.bean.ServerConfBean
import co.melrenex.pinkbird.calculator.MensesDataProvider
import co.melrenex.pinkbird.fragment.CalendarFragment
import co.melrenex.pinkbird.fragment.HomeFragment
import co.melrenex.pinkbird.fragment.MeFragment
import co.melrenex.pinkbird.fragment.RemindersFragment
import co.melrenex.pinkbird.net.response.ActivateResponse
import co.melrenex.pinkbird.net.response.ApiCallback
import co.melrenex.pinkbird.room.DBMigrateHelper
import co.melrenex.pinkbird.view.NewUserGuideLessonAdapter
import co.melrenex.pinkbird.view.ReminderMovedGuideView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.synerix.android.purchase.PurchaseAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalsabex.android.userguide.view.GuideLessonLayout

/**
 * Two dialog slots hold the dialogs this screen shows. A new dialog in a slot dismisses the one
 * already there, and onDestroy dismisses whatever is still showing.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Set in onAttachFragment for Home, Calendar, Reminders or Me fragments, and after each tab
     * switch to whatever fragment carries the current tab's tag. showPeriodCheckGuide reads it.
     */
    private var currentFragment: Fragment? = null

    /**
     * Shared by the rating prompt and the notification dialog, so opening one replaces the other.
     * Each dismiss listener clears it back to null.
     */
    private var alertDialog: MaterialDialog? = null
    /**
     * Holds the import-old-records dialog; cleared by its dismiss listener.
     */
    private var mergeDialog: MaterialDialog? = null
    /**
     * Only written through setGuideShown and read through isGuideShown.
     */
    private var guideShown = false
    /**
     * Created at most once, by showGuideLessons. While it is null, hide, clear, highlight and step
     * checks do nothing.
     */
    private var guideLayout: GuideLessonLayout? = null
    private var guideAdapter: NewUserGuideLessonAdapter? = null
    /**
     * The pulse animation on the click dot. It is replaced on each showClickDot call and cancelled
     * by hideClickDot.
     */
    private var dotAnimator: AnimatorSet? = null
    /**
     * Cleared when the Me tab is opened and set again in onPause.
     */
    private var meRedDotPending = true

    /**
     * Maps the tab views to tab indices: Home 0, Calendar 1, Reminder container 2, Me frame 3.
     * These match the order of the addTab calls in init, which must run first.
     * handleLaunchIntent's performClick calls rely on these listeners being set.
     */
    private fun setupTabClickListeners(){
        // 设置底部标签的点击监听器
        findViewById<TextView>(R.id.tabHome)?.setOnClickListener { onHomeTabClick(it) }
        findViewById<RelativeLayout>(R.id.tabReminderContainer).setOnClickListener { onReminderTabClick(it) }
        findViewById<TextView>(R.id.tabCalendar)?.setOnClickListener { onCalendarTabClick(it) }
        findViewById<RelativeLayout>(R.id.tabMeFrame)?.setOnClickListener { onMeTabClick(it) }
    }

    // Tab点击回调方法
    private fun onHomeTabClick(view: View) {
        selectTab(0) // 首页
    }

    private fun onReminderTabClick(view: View) {
        // Posting false makes onRedDotChanged hide the report red dot.
        DataStore.reportRedDot().postValue(false)
        selectTab(2) // 提醒页
    }

    private fun onCalendarTabClick(view: View) {
        selectTab(1) // 日历页
    }

    private fun onMeTabClick(view: View) {
        // Uses !!, so the layout must contain tabMeRedDot.
        findViewById<ImageView>(R.id.tabMeRedDot)!!.visibility = View.INVISIBLE
        meRedDotPending = false
        selectTab(3) // 个人页
    }

    /**
     * Skipped while the activity is finishing, so a dialog is never attached to a window that is
     * going away.
     */
    private fun showAlert() {
        if (!isFinishing) {
            AlertDialog.Builder(this).setMessage(R.string.reg_succ).setPositiveButton(R.string.app_ok, null).show()
        }
    }


    /**
     * Clears App.isRatingPending so onCreate won't request the prompt again. It dismisses any
     * dialog in the shared slot before storing the new one. The OK button opens a support email,
     * and touches outside the dialog are ignored.
     */
    private fun onPromptRequested() {
        App.isRatingPending = false
        alertDialog?.dismiss()
        val dialog = MaterialDialog.Builder(this)
            .content(R.string.need_rate)
            .positiveColor(ContextCompat.getColor(App.context, R.color.colorPrimary))
            .positiveText(android.R.string.ok)
            .dismissListener({ onPromptDismissed(it) })
            .onPositive({ dialog, which -> onPromptConfirmed(dialog, which) })
            .build()
        alertDialog = dialog
        alertDialog?.setCanceledOnTouchOutside(false)
        alertDialog?.show()
    }

    /**
     * Clearing the field lets isDialogShowing return false and keeps a later dialog from
     * dismissing a stale one.
     */
    private fun onPromptDismissed(di: DialogInterface) {
        alertDialog = null
    }

    private fun onPromptConfirmed(dialog: MaterialDialog?, which: DialogAction?) {
        dialog?.dismiss()
        SupportMail.sendSupportEmail(this)
    }

    /**
     * Same shared slot and dismissal flow as the rating prompt. The only action is OK, which just
     * closes the dialog.
     */
    private fun showNotificationDialog(title: String, content: String) {
        alertDialog?.dismiss()
        val dialog = MaterialDialog.Builder(this)
            .title(title)
            .content(content)
            .positiveColor(ContextCompat.getColor(App.context,R.color.colorPrimary))
            .positiveText(android.R.string.ok)
            .dismissListener({ onNotificationDismissed(it) })
            .onPositive({ dialog, which -> onNotificationConfirmed(dialog, which) })
            .build()
        alertDialog = dialog
        alertDialog?.setCanceledOnTouchOutside(false)
        alertDialog?.show()
    }

    private fun onNotificationDismissed(di: DialogInterface) {
        alertDialog = null
    }

    private fun onNotificationConfirmed(dialog: MaterialDialog?, which: DialogAction?) {
        dialog?.dismiss()
    }

    /**
     * Public entry that shows the rating screen only when every check in the companion's
     * shouldShowRate passes.
     */
    fun maybeShowRate(via: String) {
        if (shouldShowRate()) {
            launchRateScreen(via)
        }
    }

    /**
     * The timestamp is written before the start call, so the same-day checks block further
     * attempts even if the start throws. Any exception is swallowed.
     */
    private fun launchRateScreen(via: String) {
        try {
            UiHelper.cancelToasts()
            AppPrefs.putLong("last_show_rate_dialog_time", System.currentTimeMillis())
            RateActivity.start(this, via)
        } catch (e: Exception) {
            return
        }
    }

    /**
     * Attaches the overlay to the content root the first time only. The first highlight depends on
     * the step the layout reports: 0 highlights the Calendar tab, 4 goes to the reminder guide,
     * and any other value adds the overlay with no highlight. The value passed to setup is a color
     * read from guide_mask_color.
     */
    private fun showGuideLessons() {
        val rootView = findViewById<ViewGroup>(android.R.id.content)
        if (rootView != null && guideLayout == null) {
            guideLayout = GuideLessonLayout(this)
            val tabLayoutHeight = resources.getColor(R.color.guide_mask_color)
            guideLayout?.setup(this, true, tabLayoutHeight)
            guideAdapter = NewUserGuideLessonAdapter(this).apply {
                guideLayout?.setLessonAdapter(this)
            }

            rootView.addView(guideLayout)
            if (guideLayout != null && guideLayout?.nextStepIndex==0) {
                val calendarTab = findViewById<TextView>(R.id.tabCalendar)
                highlightGuideView(calendarTab, 0, null, true)
            }else if (guideLayout != null && guideLayout?.nextStepIndex==4){
                showReminderGuide()
            }
        }
    }

    /**
     * Reads the pulled data currently held. The dialog appears only when records or alerts are
     * non-empty.
     */
    private fun showDataMergeDialog() {
        val data = PullDataStore.getPullDataLive().value
        if (data != null) {
            val r = data.records
            val a = data.alerts
            if ((r != null && !r.isEmpty()) || (a != null && !a.isEmpty())) {
                val dialog = MaterialDialog.Builder(this)
                    .content(R.string.import_old_records)
                    .positiveColor(ContextCompat.getColor(App.context, R.color.colorPrimary))
                    .negativeColor(ContextCompat.getColor(App.context, R.color.colorPrimary))
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .dismissListener({ onMergeDismissed(it) })
                    .onNegative({ dialog, which -> onMergeLater(dialog, which) })
                    .onPositive({ dialog, which -> onMergeConfirmed(dialog, which) })
                    .build()
                mergeDialog = dialog
                mergeDialog?.setCanceledOnTouchOutside(false)
                mergeDialog?.show()
            }
            // Reset whenever pulled data exists, even if no dialog was shown. If the data is null
            // the flag stays true, so the next onResume calls this again.
            App.isPurchased = false
        }
    }

    fun isGuideShown(): Boolean {
        return guideShown
    }

    private fun onMergeDismissed(di: DialogInterface) {
        mergeDialog = null
    }

    /**
     * Choosing later sets the click-dot flag so the dot can be offered again.
     */
    private fun onMergeLater(dialog: MaterialDialog?, which: DialogAction?) {
        dialog?.dismiss()
        DataStore.clickDotPending().postValue(true)
    }

    /**
     * Merging goes through sign-in, tagged with the historical-data-merge source.
     */
    private fun onMergeConfirmed(dialog: MaterialDialog?, which: DialogAction?) {
        dialog?.dismiss()
        Navigator.openSignIn(this, "historical_data_merge")
    }

    /**
     * Does nothing unless the current fragment is the calendar. Step 2 highlights its period-check
     * view.
     */
    fun showPeriodCheckGuide() {
        if (currentFragment is CalendarFragment) {
            highlightGuideView((currentFragment as CalendarFragment).periodCheckView, 2, null, false)
        }
    }

    /**
     * The guide view is shown before the highlight is drawn at the anchor rectangle.
     */
    fun showReminderHighlight(anchor: Rect, arrowHeight: Int) {
        val guideView = findViewById<ReminderMovedGuideView>(R.id.reminderMovedGuideView)
        guideView.visibility = View.VISIBLE
        guideView.showHighlight(anchor, arrowHeight)
    }

    /**
     * The counter goes up on every call, even when the method returns early. It stops if the user
     * already rated or the screen was already shown today. Otherwise a stored star rating of 1–3
     * opens it every 5th call, and any other value every 2nd call. Example: with 2 stars, count
     * 4→5 gives 5 % 5 == 0, so it launches; with 0 stars, count 5 gives 5 % 2 == 1, so it doesn't.
     * Unlike shouldShowRate, it does not check language, the score-dialog setting or the block
     * flag.
     */
    fun checkRateTrigger(via: String) {
        App.activityCount++
        if (AppPrefs.getBoolean("rated")) {
            return
        }
        if (isRatePromptDue()) {
            return
        }
        val numStar = AppPrefs.getInt("num_rate_star")
        if (numStar in 1..3) {
            if (App.activityCount % 5 == 0) {
                launchRateScreen(via)
            }
        } else if (App.activityCount % 2 == 0) {
            launchRateScreen(via)
        }
    }

    // === Permission handling ===
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so CalendarPermissions can react to the calendar permission request.
        CalendarPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    // === Configuration overrides ===
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun attachBaseContext(base: Context) {
        // The base context is passed through LocaleHelper.onAttach before the activity is
        // attached, which happens before onCreate.
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    /**
     * Does nothing until the guide adapter exists.
     */
    fun setSetupPeriodEnabled(enabled: Boolean) {
        guideAdapter?.enableSetupPeriod(enabled)
    }

    /**
     * Starting the guide here is guarded by the null check in showGuideLessons, so attaching Home
     * again does not add a second overlay.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is HomeFragment || fragment is CalendarFragment || fragment is RemindersFragment || fragment is MeFragment)
        {
            currentFragment = fragment
        }
        if (fragment is HomeFragment && AppPrefs.shouldShowNewUserGuide()) {
            showGuideLessons()
        }
        DebugLog.logDebug(this, "onAttachFragment currentFragment::=$currentFragment")

    }

    fun clearGuide() {
        guideLayout?.clear()
    }

    /**
     * The order is fixed: the layout is set before init finds the tab host, and init runs before
     * handleLaunchIntent clicks tabs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        supportRequestWindowFeature(1)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        PurchaseAgent.initBilling(this)

        if (intent.hasExtra("enter_from_notification")) {
            val title = intent.getStringExtra("enter_from_notification_title")
            val content = intent.getStringExtra("enter_from_notification_body")
            // Both the title and the body must be non-empty for the dialog to appear.
            if (title != null && title.isNotEmpty() && content != null
                && content.isNotEmpty()) {
                showNotificationDialog(title, content)
            }
        }

        App.isVisible = true
        // A light status bar is only requested on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        init()
        PurchaseAgent.entitlementRepository.refresh()


        // These observers are tied to this activity's lifecycle, so they stop when it is
        // destroyed.
        DataStore.resetToHome().observe(this) { onResetToHome(it) }
        DataStore.selectedDate().observe(this) { onDateSelected(it) }
        DataStore.reportRedDot().observe(this) { onRedDotChanged(it) }

        if (!MensesDataProvider.hasRecords()) {
            if (App.isRatingPending) {
                runOnUiThread { onPromptTriggered() }
            }

            if (App.isAdShown) {
                DBMigrateHelper.hasMigrateSuccess(8)
            }
        }

        // Marks the main page active; onStop posts false.
        DataStore.mainPageActive().postValue(true)

        if (this.intent != null && TextUtils.equals(this.intent.getStringExtra("FromPage"), "Reminders_Send_Succ")) {
            AnalyticsLogger.logEventSimple(this, "Reminders_Open")
        }

        handleLaunchIntent()


        // Only a successful response with data, for which ServerConfigManager approves the server
        // time, shows the alert. Errors and failures are ignored.
        ServerConfigManager.fetchServerConf(object : ApiCallback<ServerConfBean>(){
            override fun onError(errno: Int, err_msg: String?) {

            }

            override fun onFailure() {

            }

            override fun onSuccess(result: ServerConfBean?) {
                if (result != null && result.data != null && ServerConfigManager.shouldShowAlert(result.data!!.now.toLong())) {
                    showAlert()
                }
            }

        })
    }

    /**
     * Only acts on true, then posts false back, so the same reset does not fire again.
     */
    private fun onResetToHome(reset: Boolean?) {
        if (reset == true) {
            DataStore.homeEvent().setValue(5)
            selectTab(0)
            DataStore.resetToHome().postValue(false)
        }
    }

    /**
     * initialized lives in the companion, so it survives across instances for the life of the
     * process; the new-function alert is tried only on the first pass. A reset-password extra
     * takes priority over any tab jump.
     */
    private fun handleLaunchIntent() {
        if (AppPrefs.isLoggedInOnOtherDevice()) {
            UiHelper.showLongToast(this.getString(R.string.reset_password_fail_since_login_on_other_devices))
            Navigator.openLogin(this)
        } else {
            if (!AppHelper.shouldShowGuide(this) && !initialized) {
                NewFunctionHelper.getInstance().tryShowAlert(this)
            }

        }

        if ( this.intent!=null && this.intent.getBooleanExtra("extra_enter_for_reset_password", false)) {
            DataStore.mainPageActive().postValue(false)
            Navigator.openResetPassword(this)
        } else if (this.intent != null) {
            // Example: KEY_JUMP_TO_TAB = 1 sets isPeriodLogFlow to true and clicks Calendar. A
            // value of 2 or 3 leaves it false and clicks that tab. Any other value changes no tab.
            val jumpTab = this.intent.getIntExtra("KEY_JUMP_TO_TAB", 0)
            isPeriodLogFlow = jumpTab == 1
            when (jumpTab) {
                1 -> this.findViewById<TextView>(R.id.tabCalendar).performClick()
                2 -> this.findViewById<RelativeLayout>(R.id.tabReminderContainer).performClick()
                3 -> this.findViewById<RelativeLayout>(R.id.tabMeFrame).performClick()
                else -> {}
            }

        }
        initialized = true
    }

    /**
     * Cancelling first keeps an earlier pulse from running next to the new one.
     */
    fun showClickDot() {
        findViewById<ImageView>(R.id.ivClickDot).visibility = View.VISIBLE
        // A new pulse animator is created on each call, so the previous one is cancelled first.
        dotAnimator?.cancel()
        dotAnimator = UiHelper.createPulseAnimation(this.findViewById(R.id.ivClickDot))
        dotAnimator?.start()
    }

    /**
     * Called whenever the Calendar tab is selected. It also clears the pending flag that
     * onMergeLater sets.
     */
    private fun hideClickDot() {
        findViewById<ImageView>(R.id.ivClickDot).visibility = View.GONE
        dotAnimator?.cancel()
        DataStore.clickDotPending().postValue(false)
    }

    /**
     * The order of the addTab calls fixes the indices 0–3 that every selectTab caller uses. Index
     * 2 holds ReportTabsFragment, reached through the reminder tab view.
     */
    private fun init() {
        val tabHost = findViewById<SafeFragmentTabHost>(R.id.tabHost)
        tabHost.setup(this, supportFragmentManager, android.R.id.tabcontent)
        
        tabHost?.addTab(
            tabHost.newTabSpec( this.getString(R.string.main_page_home))
                .setIndicator(this.getString(R.string.main_page_home)),
            HomeFragment::class.java,
            null
        )
        tabHost.addTab(
            tabHost.newTabSpec( this.getString(R.string.calendar))
                .setIndicator(this.getString(R.string.calendar)),
            CalendarFragment::class.java,
            null
        )

        tabHost.addTab(
            tabHost.newTabSpec( this.getString(R.string.view_reports))
                .setIndicator(this.getString(R.string.view_reports)),
            ReportTabsFragment::class.java,
            null
        )
        
        tabHost.addTab(
            tabHost.newTabSpec( this.getString(R.string.main_page_me))
                .setIndicator(this.getString(R.string.main_page_me)),
            MeFragment::class.java,
            null
        )

        // 初始选中
        val selectIndex = getInitialTab()
        // The initial tab comes from the "tab" extra, defaulting to 0.
        selectTab(selectIndex)
        setupTabClickListeners()
    }

    private fun getInitialTab(): Int {
        return this.intent.getIntExtra("tab", 0)
    }

    private fun onRedDotChanged(bool: Boolean?) {
        val visible = bool == true
        updateReportRedDot(visible)
    }

    /**
     * Null or non-positive times are ignored. A real date opens the calendar and closes the guide
     * while it is at step 4.
     */
    private fun onDateSelected(time: Long?) {
        if (time != null && time > 0) {
            selectCalendarTab()
            if (guideLayout != null && guideLayout?.nextStepIndex==4) {
                hideGuide()
            }
        }
    }

     private fun onPromptTriggered() { onPromptRequested() }

    /**
     * Only a true value counts as a happy click.
     */
    private fun onRateTrigger(trigger: Boolean?) {
        if (trigger == true) {
            runOnUiThread { onHappyClick() }
        }
    }

    private fun onHappyClick() {
        checkRateTrigger("ClickHappy")
    }

    /**
     * Removing the observers means happy clicks only count while the activity is resumed. onResume
     * adds the observer again, so it is never registered twice.
     */
    override fun onPause() {
        super.onPause()
        meRedDotPending = true
        DataStore.happyClicked().removeObservers(this)
    }

    /**
     * The today-ready flag is consumed here, so activation runs at most once per time the flag is
     * set.
     */
    override fun onResume() {
        super.onResume()
        if (App.isTodayReady) {
            activateIfNeeded()
            App.isTodayReady = false
        }

        DataStore.happyClicked().observe(this) { onRateTrigger(it) }
        if (App.isPurchased) {
            showDataMergeDialog()
            DataStore.clickDotPending().postValue(false)
        }

        DebugLog.logDebug(this, "Main:: ${AppHelper.orDefault(guideStepIndex, -1)}")
    }

    /**
     * Read fresh from GuideLessonLayout on every access; it may be null.
     */
    val guideStepIndex: Int?
        get() = GuideLessonLayout.getStepIndex(this)

    /**
     * Runs only when the device token or access key is empty. A positive stored user id just marks
     * the account activated locally; otherwise activation is requested asynchronously.
     */
    private fun activateIfNeeded() {
        if (TextUtils.isEmpty(AppPrefs.getDeviceToken()) || TextUtils.isEmpty(AppPrefs.getAccessKey())) {
            val doneYear = AppPrefs.getUserId()
            if (doneYear > 0) {
                AppPrefs.setActivated(true)
            } else {
                ApiClient.getInstance().activateAsync(App.isLockScreenShown, ActivateCallback())
            }
        }
    }

    /**
     * A nested class without inner, so it holds no reference to the activity. Errors and failures
     * are ignored.
     */
    class ActivateCallback : ApiCallback<ActivateResponse>() {
        override fun onSuccess(result: ActivateResponse) {
            AccountBindManager.saveLoginIdentity(result.data, AppPrefs.getUserId(), AppPrefs.getUserKey())
            AccountBindManager.signInWithAws(result.data)
        }

        override fun onError(errno: Int, err_msg: String) = Unit
        override fun onFailure() = Unit
    }

    override fun onStop() {
        super.onStop()
        DataStore.mainPageActive().postValue(false)
    }

    /**
     * The visible flag is cleared and any showing dialog is dismissed.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.isVisible = false
        if (mergeDialog?.isShowing == true) {
            mergeDialog?.dismiss()
        }
        if (alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
        }
    }

    /**
     * Analytics errors are printed and otherwise ignored, so logging never breaks tab switching.
     */
    private fun logScreenView(screenName: String?) {
        try {
            FirebaseAnalytics.getInstance(this).setCurrentScreen(this, screenName, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Leaving tab 2 records a reminders page event. Selecting tab 1 hides the click dot. The
     * current fragment is looked up in a later main-thread message, not right after setCurrentTab.
     */
    fun selectTab(tabIndex: Int) {
        val ad = AdmobModule.admobAdOrNull
        ad?.show()
        if (findViewById<SafeFragmentTabHost>(R.id.tabHost).currentTab == 2 && tabIndex != 2) {
            PageTracker.trackReminders()
        }

        if (tabIndex == 1) {
            hideClickDot()
        }
        findViewById<SafeFragmentTabHost>(R.id.tabHost).setCurrentTab(tabIndex)
        updateTabStyles(tabIndex)
        when (tabIndex) {
            2 -> logScreenView("report")
            3 -> logScreenView("me")
            1 -> logScreenView("calender")
            0 -> logScreenView("home")
        }
        Handler().post { updateCurrentFragment() }
    }

    fun selectCalendarTab() {
        selectTab(1)
    }

    private fun updateReportRedDot(visible: Boolean) {
        val shouldShow = MensesDataProvider.periodRecordsByDay.size() > 0 && visible
        findViewById<ImageView>(R.id.tabReportRedDot).visibility = if (shouldShow) View.VISIBLE else View.INVISIBLE
    }


    /**
     * Looks up the fragment by the current tab's tag and keeps the previous value if none is
     * found.
     */
    private fun updateCurrentFragment() {
        val tabHost = this.findViewById<SafeFragmentTabHost>(R.id.tabHost)
        val fragmentByTag = supportFragmentManager.findFragmentByTag(tabHost.currentTabTag)
        if (fragmentByTag != null) {
            currentFragment = fragmentByTag
        }
        DebugLog.logDebug(this, "selectTab currentFragment::$currentFragment")
    }

    /**
     * Each array holds the selected value at index 0 and the unselected value at index 1. Bounds
     * are set by hand because setCompoundDrawables draws using the drawable's own bounds.
     */
    private fun styleTab(textView: TextView?, selected: Boolean,  resIds: IntArray, textColorIds: IntArray = intArrayOf(R.color.tab_text_selected, android.R.color.darker_gray)) {
        textView?.setTextColor(ContextCompat.getColor(applicationContext, if (selected) textColorIds[0] else textColorIds[1]))
        val iconId = if (selected) resIds[0] else resIds[1]
        val icon = ContextCompat.getDrawable(applicationContext, iconId)
        icon?.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        textView?.setCompoundDrawables(null, icon, null, null)
    }

    /**
     * Exactly one tab, the one matching current, gets its selected pink icon.
     */
    private fun updateTabStyles(current: Int) {
        styleTab(this.findViewById<TextView>(R.id.tabHome), current == 0, intArrayOf(R.drawable.tab_ic_home_pink, R.drawable.tab_ic_home))
        styleTab(this.findViewById<TextView>(R.id.tabCalendar), current == 1,  intArrayOf(R.drawable.tab_ic_calendar_pink, R.drawable.tab_ic_calendar))
        styleTab(this.findViewById<TextView>(R.id.tabReminder), current == 2,  intArrayOf(R.drawable.tab_ic_bell_pink, R.drawable.tab_ic_bell))
        styleTab(this.findViewById<TextView>(R.id.tabMe), current == 3,  intArrayOf(R.drawable.tab_ic_person_pink, R.drawable.tab_ic_person))
    }

    /**
     * True when the rating screen was already shown on the same day as now.
     */
    private fun isRatePromptDue(): Boolean {
        val last = AppPrefs.getLong("last_show_rate_dialog_time")
        return CalendarDateUtils.isSameDay(last, System.currentTimeMillis())
    }


    fun hideGuide() {
        guideLayout?.hide()
    }

    /**
     * True if either dialog slot holds a dialog that is showing.
     */
    fun isDialogShowing(): Boolean {
        return (mergeDialog != null && mergeDialog!!.isShowing) || (alertDialog != null && alertDialog!!.isShowing)
    }

    fun setGuideShown(guideShown: Boolean) {
        this.guideShown = guideShown
    }


    /**
     * Does nothing until the guide overlay exists.
     */
    fun highlightGuideView(main_v: View?, step: Int, ls_highlightedViews: IntArray?, smallArrow: Boolean) {
        guideLayout?.showLesson(main_v, step, ls_highlightedViews, smallArrow)
    }

    /**
     * Step 4 points at the reminder tab text.
     */
    fun showReminderGuide() {
        val reminderView = findViewById<TextView>(R.id.tabReminder)
        highlightGuideView(reminderView, 4, null, true)
    }

    /**
     * Step 5 points at the Me tab text.
     */
    fun showMeTabGuide() {
        val meTab = findViewById<TextView>(R.id.tabMe)
        highlightGuideView(meTab, 5, null, true)
    }

    /**
     * These flags belong to the class, not to an instance, so they outlive any one MainActivity.
     */
    companion object {
        private var initialized = false

        /**
         * True while Main was opened straight onto the calendar tab to log a period; the calendar
         * then asks for a rating instead of showing an interstitial.
         */
        var isPeriodLogFlow = false

        /**
         * All five conditions must hold: not rated yet, not shown today, HomeFragment reports the
         * language as unsupported, the score dialog is enabled, and rating is not blocked.
         */
        fun shouldShowRate(): Boolean {
            return (!AppPrefs.getBoolean("rated")
                    && !CalendarDateUtils.isSameDay(
                AppPrefs.getLong("last_show_rate_dialog_time"),
                System.currentTimeMillis()
            )
                    && !HomeFragment.isSupportedLanguage()
                    && AppHelper.isScoreDialogEnabled()
                    && !AppPrefs.isRateBlocked())
        }
    }
}

/*
 * Splash screen that decides where a launch goes and waits for two readiness signals before
 * opening the main screen. onCreate leaves early when the app is already visible or consent is
 * still needed. Otherwise it counts the launch, hooks the animation and runs startLaunchFlow,
 * which may route to the start-choice or database-upgrade screens instead of playing the
 * animation. The animation end, or a 5-second timer, calls advanceToMain, which adds one to
 * readyCount only once; the data-ready LiveData adds one each time it emits true. checkCanGoMain
 * opens the main screen once readyCount reaches requiredReady.
 */
package co.melrenex.pinkbird.activity

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import analytics.AnalyticsLogger
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.calculator.MensesDataProvider
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.room.RemindsRepository
import com.airbnb.lottie.LottieAnimationView
import app.util.AppPrefs
import app.util.BackupManager
import app.util.CalendarPermissions
import app.util.DebugLog
import app.util.FeatureFlags
import app.util.NewFunctionHelper
import app.util.UiUtils
import io.reactivex.schedulers.Schedulers
import app.period.sync.DataStore
import tab.TabRegistry
import app.navigation.Navigator
import io.reactivex.Observable
import app.remind.RemindHelper

class SplashActivity : BaseActivity() {
    /**
     * Number of readiness signals seen so far; checkCanGoMain compares it with requiredReady (2).
     */
    private var readyCount = 0
    private val requiredReady = 2
    private var animationDone: Boolean = false
    /**
     * Guards advanceToMain so that the animation end and the timeout together still count as a
     * single signal.
     */
    private var advanced = false

    override fun getLayoutId(): Int
        = R.layout.activity_splash

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (App.isVisible) {
            finish()
            return
        }
        // GDPR 确认
        if (FeatureFlags.isGdprRegion() && !AppPrefs.getBoolean("key_has_grant_european_gdpr_auth")) {
            Navigator.toGdprConsent(this)
            finish()
            return
        }
        // 更新启动次数
        readyCount = 0
        AppPrefs.setLaunchCount(AppPrefs.getLaunchCount() + 1)
        setupAnimation()
        AnalyticsLogger.logEventSimple(this, "LaunchPinkBird")
        // 日历授权事件
        AnalyticsLogger.logEventWithParam(this, "CalendarAccess", "allow", if (CalendarPermissions.hasCalendarPermissions(this)) "1" else "0")
        // 启动流程：首次启动 vs 再次启动
        beginLaunch()
        // 数据就绪后尝试进入主界面
        observeProStatus()
    }

    private fun observeProStatus() {
        MensesDataProvider.dataReady.observe(this) { onProStatusChanged(it) }
    }

    private fun onProStatusChanged(data: Boolean?) {
        // A null value returns without counting; only a true value is counted.
        var ready = data ?: return
        if (!ready) {
            return
        }
        readyCount++
        checkCanGoMain()
    }

    private fun startLaunchFlow() {
        // On the start-choice path the animation is never played, and every reminder type gets its
        // default text.
        if (shouldShowStartChoose()) {
            Navigator.toStartChoose(this)
            fillDefaultReminders()
            return
        }
        // 延后检查本地记录
        Handler().post { syncRecordsAsync() }
        if (needsDatabaseUpgrade()) {
            Navigator.toDatabaseUpgrade(this, "upgrade_database")
            // The flag is set as soon as the screen is opened, so the upgrade screen appears at
            // most once per install.
            AppPrefs.putBoolean("key_has_show_database_upgrade", true)
            return
        }
        playSplashThenAdvance()
    }

    fun gotoMain(view: View) {
        advanceToMain()
    }

    private fun shouldShowStartChoose(): Boolean {
        // initFirstLaunch is the left operand, so it always runs and records the first launch even
        // when the choice screen was already shown.
        return initFirstLaunch() && !AppPrefs.getBoolean("key_has_show_choose_start")
    }

    private fun needsDatabaseUpgrade(): Boolean {
        return App.isAdShown && !AppPrefs.getBoolean("key_has_show_database_upgrade")
    }

    private fun syncRecordsAsync() {
        ensureRecordsPrepared()
    }

    private fun beginLaunch() {
        startLaunchFlow()
    }

    private fun setupAnimation() {
        toolbar.visibility = View.GONE
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        findViewById<LottieAnimationView>(R.id.anim_view).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!AppPrefs.getBoolean("has_upgrade_pay")) {
                    advanceToMain()
                    AppPrefs.putBoolean("has_upgrade_pay", true)
                } else {
                    advanceToMain()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    private fun initFirstLaunch(): Boolean {
        // A stored time of zero or less means no first launch is recorded; this branch writes the
        // current time, so later launches take the else branch.
        return if (AppPrefs.getFirstLaunchTime() <= 0L) {
            App.isLockScreenShown = true
            AppPrefs.resetFirstLaunch()
            AppPrefs.setFirstLaunchTime(System.currentTimeMillis())
            AppPrefs.setNewInstall(true)
            AppPrefs.putBoolean("reminder_has_bean_moved_guide_showed", false)
            NewFunctionHelper.getInstance().shouldShow = true
            true
        } else {
            App.isLockScreenShown = false
            false
        }
    }

    private fun ensureRecordsPrepared() {
        // Restores only when a snapshot exists, DataStore has not loaded and the records table is
        // empty, so existing records are never replaced.
        if (BackupManager.hasSnapshot() && !DataStore.isLoaded() && RecordsRepository.getRecordsCount() == 0) {
            BackupManager.restoreFromSnapshot()
        }
    }

    /**
     * 只计入一次就绪，并检查能否进入首页。
     */
    private fun advanceToMain() {
        if (advanced || isFinishing) return
        advanced = true
        readyCount++
        checkCanGoMain()
    }

    private fun checkCanGoMain() {
        DebugLog.log(this, "checkCanGoMain->$readyCount")
        // Example: data ready (1) plus the animation end (2) reaches 2 and navigates; either
        // signal alone leaves the count at 1.
        if (readyCount >= requiredReady) {
            Navigator.toMain(this)
        }
    }

    /**
     * 处理启动动画，并在 5 秒后兜底跳转至首页。
     */
    private fun playSplashThenAdvance() {
        val view = findViewById<LottieAnimationView>(R.id.anim_view)
        view.playAnimation()
        // 5 秒后跳转到主页
        Handler().postDelayed({
            onSplashTimeout()
        }, 5000)
    }

    private fun onSplashTimeout() {
        // When animationDone is false the timeout counts as the advance signal; if the animation
        // end already advanced, the advanced flag makes this call do nothing.
        if (!animationDone) advanceToMain()
    }

    private fun fillDefaultReminders() {
        // 为每种提醒补全默认内容并保存
        for (i in 0 until 6) {
            // Observable.just takes an already built value, so the lookup or creation runs on the
            // calling thread; only filling and storing run on the IO scheduler.
            Observable.just(getOrCreateRemind(i))
                    .subscribeOn(Schedulers.io())
                    .subscribe { remind -> fillDefaultReminder(i, remind) }
        }
    }

    private fun getOrCreateRemind(reminderType: Int): UserRemind {
        val userReminders = DataStore.getUserReminds().value
        return RemindHelper.findRemind(userReminders, reminderType) ?: RemindHelper.createRemind(reminderType)
    }

    private fun fillDefaultReminder(reminderType: Int, remind: UserRemind) {
        if (TextUtils.isEmpty(remind.content)) {
            remind.content = UiUtils.getStringRes(TabRegistry.tabs[reminderType].titleRes)
        }
        RemindsRepository.insertOrUpdate(remind)
    }
}

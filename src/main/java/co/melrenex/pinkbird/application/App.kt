/*
 * Sets up the application process and reacts to it moving between foreground and background.
 * onCreate runs an ordered list of initializer lambdas against the App, so the first step
 * publishes instance and context to the companion before the rest set up the database, sync,
 * purchases, ads and version checks. Going to the background backs up a snapshot, starts sync and
 * stamps lastBackgroundTime. onForeground later compares that stamp to decide whether to show the
 * pattern lock. Companion fields hold process-wide state such as TODAY and maxDay, which are
 * refreshed on each foreground.
 */
package co.melrenex.pinkbird.application

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode

import co.melrenex.pinkbird.application.IdentityIdProvider

import analytics.SessionTracker

import app.period.sync.AppRepositories
import app.period.sync.PeriodSync

import app.util.AccountBindManager
import app.util.ActivityContextHolder
import app.util.AppHelper
import app.util.AppPrefs
import app.util.BackupManager
import app.util.DebugLog
import app.util.FeatureFlags
import app.util.FirebaseConfigurer
import app.util.PurchaseCheck

import base.BaseApplication

import billing.PurchaseConfig

import co.melrenex.pinkbird.activity.PatternLockActivity
import co.melrenex.pinkbird.activity.TipsActivity
import co.melrenex.pinkbird.ad.AdHelper
import co.melrenex.pinkbird.calculator.MensesDataProvider
import co.melrenex.pinkbird.room.AppDatabase
import co.melrenex.pinkbird.sync.ChangeSyncManager

import com.synerix.android.log.HyperLogger
import com.synerix.android.purchase.PurchaseAgent
import com.synerix.android.versioncontrol.VersionController
import com.prolificinteractive.materialcalendarview.CalendarDay

import device.DeviceIds
import okhttp3.Interceptor
import versioncheck.UidProvider
import versioncheck.VersionCallback

import java.util.Calendar
import kotlin.math.abs

class App : BaseApplication(), PeriodSync.AppStateListener, Application.ActivityLifecycleCallbacks {

    override fun attachBaseContext(base: Context) {
        context = base
        // Here context briefly holds the raw base, while the framework gets the language-adjusted
        // wrapper; the first initializer later replaces context with the App itself.
        super.attachBaseContext(FeatureFlags.applyLanguage(base))
    }

    override fun onCreate() {
        super.onCreate()
        HyperLogger.config {
            enableLogcat = true
        }
        // Initializers run in list order, and activity callbacks are registered only after every
        // one of them returns.
        runInitializers(initializers)
        registerActivityLifecycleCallbacks(this)
    }

    override fun onForeground() {
        try {
            updateToday()
            showPatternLock()
            // A positive ratingStartTime marks a timed rating visit. Returning 9000 ms after it
            // was set passes the 8000 ms check, records rated and turns the rate guide off.
            // Returning after 5000 ms only resets the marker to -1.
            if (ratingStartTime > 0) {
                if (System.currentTimeMillis() - ratingStartTime > 8000) {
                    AppPrefs.putBoolean("rated", true)
                    AppRepositories.DataStore.rateGuideState().setValue(false)
                }
                ratingStartTime = -1L
            }

            doNothing()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun doNothing() {
    }

    override fun onBackground() {
        clearSession()
        startSync()

        // Both flags are reset to true on every background transition.
        isFirstForeground = true
        isTodayReady = true
        // showPatternLock reads this on the next foreground to measure how long the app was away.
        lastBackgroundTime = System.currentTimeMillis()
        TipsActivity.Companion.recordShown()
        DebugLog.logDebug(this,"goto background")
    }

    private fun initDatabase(app: App) {
        AppDatabase.getInstance(app)
    }

    private fun clearSession() {
        BackupManager.backupSnapshotIfChanged()
    }

    private fun startSync() {
        ChangeSyncManager.startSyncService(context.applicationContext)
    }

    private fun runInitializers(list: List<App.() -> Unit>) {
        for (initializer in list) {
            initializer()
        }
    }

    fun updateLocale() {
        FeatureFlags.applyLanguage(this)
    }

    private fun updateToday() {
        // TODAY and maxDay are lateinit and hold values only once this has run, first from
        // onCreate's initializer list.
        TODAY = CalendarDay.today()
        // Calendar.add mutates in place, so the year is added to a clone and TODAY's own calendar
        // object stays untouched.
        val cal = TODAY.calendar.clone() as Calendar
        cal.add(Calendar.YEAR, 1)
        maxDay = CalendarDay.from(cal)
    }

    private fun setupStrictMode() {
        val builder = StrictMode.VmPolicy.Builder()
        // 先设置空策略，之后的 detect 调用不会生效，file:// URI 不受检测
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    private fun initData() {
        MensesDataProvider.syncDiskAndMemData()
        ChangeSyncManager.getInstance()
    }

    private fun checkVersion() {
        VersionController.fetchOnlineVersion(
            this,
            "co.melrenex.pinkbird",
            "1.22.0",
            object : UidProvider {
                override fun getId(): String {
                    return DeviceIds.getDeviceId()
                }
            },
            object : VersionCallback {
                override fun onCachedVersion(onlineVersion: String, localVersion: String, newerVersion: Boolean): Boolean {
                    return false
                }

                override fun onOnlineVersion(onlineVersion: String, localVersion: String, newerVersion: Boolean) {
                }

                override fun onError(e: Exception) {

                }

            }
        )
    }

    val extraItems: List<Interceptor>?
        get() = null


    private val initializers: ArrayList<App.() -> Unit> = arrayListOf(
        {
            // This runs first so the companion instance and context refer to the App rather than
            // the base passed to attachBaseContext.
            context = this
            instance = this
        },
        {
            setupStrictMode()
        },
        {
            updateLocale()
        },
        {
            SessionTracker.init(this)
        },
        {
            initDatabase(this)
        },
        {
            FirebaseConfigurer.initRemoteConfig()
        },
        {
            PeriodSync.init(this, this)
        },
        {
            initData()
        },
        {
            updateToday()
        },
        {
            PurchaseAgent.init(
                this, PurchaseConfig().also {
                    it.setContext(applicationContext)
                    it.setDebug(false)
                    it.setVersionName("1.22.0")
                    it.setPackageName("co.melrenex.pinkbird")
                    it.setAppName("Pinkbird")
                    it.setLogEnabled(true)
                    it.setIdentityIdProvider(object : IdentityIdProvider {
                        override fun getIdentityId2(): String {
                            return AppPrefs.getIdentityId()
                        }
                    })
                }
            )
            // The ad SDK is initialized only when purchase verification returns false.
            if (!PurchaseCheck.verifyPurchase()) {
                AdHelper.initSdk()
            }
        },
        {
            AccountBindManager.getInstance(this)
            AccountBindManager.migrateAccount()
        },
        {
            checkVersion()
        }
    )

    /**
     * 显示图案锁
     */
    private fun showPatternLock() {
        // abs() keeps a clock moved backwards from skipping the lock; lastBackgroundTime is set
        // when the app goes to the background, so a return within 6 s is not locked again.
        if (AppHelper.isPatternLockEnabled()
            && abs(System.currentTimeMillis() - lastBackgroundTime) > 6000
        ) { //间隔时间大于 6 秒
            // The lock is started from the Application context rather than an Activity, which
            // Android allows only with FLAG_ACTIVITY_NEW_TASK.
            val intent = Intent(context, PatternLockActivity::class.java)
            intent.putExtra("action_mode", 536870913)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // Keeps the most recently resumed activity; the other lifecycle callbacks do nothing.
        ActivityContextHolder.getInstance().setActivity(activity);
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: App

        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
        /**
         * Reading this before updateToday has run throws UninitializedPropertyAccessException.
         */
        lateinit var TODAY: CalendarDay
        lateinit var maxDay: CalendarDay

        @JvmField
        var isLockScreenShown: Boolean = false
        var isVisible = false
        /**
         * This starts at 0, so the first lock check sees a gap far above 6 s and shows the lock
         * when it is enabled.
         */
        var lastBackgroundTime = 0L
        var activityCount = 0
        var isAdShown = false
        @JvmField
        var isRatingPending = false
        @JvmField
        var isPurchased = false
        /**
         * -1 means no rating visit is being timed; onForeground acts only on positive values and
         * then resets this to -1.
         */
        @JvmField
        var ratingStartTime = -1L
        @JvmField
        var isFirstForeground = true
        var isTodayReady = true
    }
}

package app.period.sync

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells the listener when the app comes to the foreground (its first activity starts) and when it
 * goes to the background (its last started activity stops).
 */
object PeriodSync {

    interface AppStateListener {
        fun onForeground()
        fun onBackground()
    }

    /**
     * Started-but-not-stopped activities, changed only in lifecycle callbacks on the main thread.
     */
    private var startedCount = 0

    /**
     * Call once: each call registers another callback and they all share startedCount.
     */
    fun init(app: Application, listener: AppStateListener) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // The old value is compared, so only the 0 to 1 step fires onForeground. Going
                // between activities starts the next one before the last one stops, so the count
                // never reaches 0 in between.
                if (startedCount++ == 0) listener.onForeground()
            }

            override fun onActivityStopped(activity: Activity) {
                if (--startedCount == 0) listener.onBackground()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}

/*
 * Captures the application context at startup through androidx.startup and tracks the activity
 * most recently created, started or resumed, exposing both through the companion object. create
 * delegates to init, which stores the application context and registers this same instance for
 * activity lifecycle callbacks. Paused and stopped events leave the reference unchanged.
 */
package com.synerix.android.appcontext

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.startup.Initializer

class AppContextHolder : Initializer<Unit>, Application.ActivityLifecycleCallbacks {

    companion object {

        /**
         * Set only once init runs; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context

        @SuppressLint("StaticFieldLeak")
        private var currentActivity: Activity? = null


        fun getCurrentActivity(): Activity? {
            return currentActivity
        }

    }

    fun init(context: Context) {
        appContext = context.applicationContext
        (appContext as? Application)?.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the destroyed activity is the tracked one, so an older activity
        // finishing after a newer one resumed keeps the newer reference.
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    override fun create(context: Context) {
        init(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}

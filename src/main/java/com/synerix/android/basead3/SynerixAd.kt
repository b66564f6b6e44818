/*
 * Process-wide entry point that registers ad platform modules and listeners once and tears them
 * down on close. init adds the analysis logger first, hooks the host activity manager into the
 * application lifecycle, initializes each module in list order, then adds the default listeners.
 * close reverses the lifecycle registration and closes every module on a background coroutine.
 * AppContextHolder.appContext must be set before init or close, since hostApplication reads it.
 */
package com.synerix.android.basead3

import android.app.Activity
import android.app.Application
import adevent.AdEventDispatcher
import app.ads.report.AdListener
import adhost.AdHostActivityManager
import admodule.AppAdModule
import com.synerix.android.admob3.processor.data.AdPlatformEnum
import com.synerix.android.appcontext.AppContextHolder
import com.synerix.android.basead3.util.AdAnalysisLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.HashMap

object SynerixAd {
    private var initialized: Boolean = false

    private val adHostActivityManager by lazy { AdHostActivityManager() }
    private val hostApplication: Application?
        get() {
            // Null when the stored context is not an Application, and then lifecycle registration
            // is skipped.
            return AppContextHolder.appContext as? Application
        }

    val adEventDispatcher = AdEventDispatcher()

    val hostActivity: Activity?
        get() = adHostActivityManager.currentActivity()

    val appAdModules = HashMap<AdPlatformEnum, AppAdModule>()

    val logger: Timber.Tree
        get() = Timber.tag("SynerixAd")

    suspend fun init(
        appAdModules: List<AppAdModule>,
        defaultAdListeners: List<AdListener>,
    ) {
        if (initialized) return
        adEventDispatcher.addListener(AdAnalysisLogger())
        hostApplication?.registerActivityLifecycleCallbacks(adHostActivityManager)
        initModules(appAdModules)
        for (daListener in defaultAdListeners) {
            adEventDispatcher.addListener(daListener)
        }
        // Set last, so the early return applies only after every module and listener is in place.
        initialized = true
    }

    private suspend fun initModules(appAdModules: List<AppAdModule>) {
        for (appAdModule in appAdModules) {
            // A second module reporting the same platform replaces the first in the map, though
            // both have init called.
            this.appAdModules[appAdModule.platform()] = appAdModule
            appAdModule.init()
        }
    }

    fun close() {
        // Returns at once; cleanup runs later on Dispatchers.Default in a new coroutine scope.
        CoroutineScope(Dispatchers.Default).launch {
            doClose()
        }
    }

    private suspend fun doClose() {
        hostApplication?.unregisterActivityLifecycleCallbacks(adHostActivityManager)
        for (value in appAdModules.values) {
            value.close()
        }
        // initialized stays true, so a later init call still returns early.
        appAdModules.clear()
    }
}

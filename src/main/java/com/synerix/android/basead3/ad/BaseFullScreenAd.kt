/*
 * Gates and performs the display of a full-screen ad held by Ad: show() runs the blocked,
 * already-showing, host-activity and readiness checks in that order and reports the first that
 * fails. It then hands the loaded ad and the activity to the subclass's showAd on the main thread.
 */
package com.synerix.android.basead3.ad

import android.app.Activity
import android.os.Looper
import com.synerix.android.basead3.SynerixAd
import adcore.Ad
import app.ads.AdEntityInfo
import adcore.AdPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BaseFullScreenAd<T>(
    info: AdEntityInfo,
    platform: AdPlatform,
) : Ad<T>(info, platform) {

    override fun show(): Boolean {
        if (platform.isBlocked(info.adId, info.adName)) {
            reporter.reportBlocked(id)
            return false
        }

        if (isShowing()) {
            reporter.reportAlreadyShowing(id)
            return false
        }

        val activity = SynerixAd.hostActivity
        if (activity == null) {
            reporter.reportNoActivity(id)
            return false
        }

        // A not-ready ad starts a reload but still returns false, so the caller has to call show()
        // again later.
        if (isReady().not()) {
            reporter.reportNotReady(
                id,
                isExpired(),
                loadedAt(),
                currentAd != null
            )

            load()

            return false
        }

        currentAd?.let { ad ->
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showAd(activity, ad)
            } else {
                // Showing has to happen on the main thread
                GlobalScope.launch(Dispatchers.Main) {
                    showAd(activity, ad)
                }
            }
        }

        // True means the display was dispatched, not that it finished, since the off-main-thread
        // path runs later.
        return true
    }

    abstract fun isShowing(): Boolean

    abstract fun showAd(activity: Activity, ad: T)
}

/*
 * Wraps an AdMob app-open ad in the shared full-screen base and hands loading to the loader. Each
 * time an ad loads, onAdLoaded attaches one lazily built show callback and a paid-event listener
 * to it. Closing the ad clears the held ad and starts the next load. A failed show only clears it.
 * An ad counts as fresh while it is under four hours old.
 */
package com.synerix.android.admob3.ad

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import app.ads.AdEntityInfo
import com.synerix.android.admob3.loader.AppOpenAdLoader
import com.synerix.android.basead3.ad.BaseFullScreenAd
import callback.FullScreenCallback
import converter.AdValueConverter
import java.util.Date

/**
 * `AdMob`的开屏广告
 *
 */
class AppOpenAdWrapper internal constructor(
    info: AdEntityInfo,
    private val loader: AppOpenAdLoader
) : BaseFullScreenAd<AppOpenAd>(info, loader.adPlatformImpl) {
    /**
     * Freshness is measured from loadTime, so age alone decides whether the held ad may still be
     * used.
     */
    override val isFresh: Boolean
        get() = isWithinHours(4)

    override fun load() {
        loader.load(info)
    }

    private fun isWithinHours(hours: Long): Boolean {
        // Elapsed wall-clock milliseconds are compared strictly to hours * 3600000. For 4 hours
        // the limit is 14,400,000 ms, so an ad exactly 4 h old is no longer fresh.
        return Date().time - loadTime < hours * 3600000
    }

    /**
     * The showing state lives in the callback, which the SDK drives because onAdLoaded sets it as
     * the ad's content callback.
     */
    override fun isShowing(): Boolean = fullScreenContentCallback.isShowing

    override fun showAd(activity: Activity, ad: AppOpenAd) {
        ad.show(activity)
    }

    /**
     * One callback instance serves every ad this wrapper loads, so its showing state carries
     * across reloads.
     */
    private val fullScreenContentCallback by lazy {
        AppOpenFullScreenCallback(this, adName)
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        super.onAdLoaded(ad)
        // Without this, closing the ad would not clear it or trigger the next load.
        ad.fullScreenContentCallback = fullScreenContentCallback
        ad.onPaidEventListener = OnPaidEventListener {
            // 读取当前持有的广告, 而不是加载时的广告
            listener.onAdPaidEvent(adName, this.ad?.responseInfo?.mediationAdapterClassName.orEmpty(),
                AdValueConverter.convert(it))
        }
    }

    class AppOpenFullScreenCallback(
        private val wrapper: AppOpenAdWrapper,
        adName: String
    ) : FullScreenCallback<AppOpenAd>(adName, wrapper) {

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            // The ad is cleared before load() so the wrapper never keeps a finished ad while the
            // next request runs.
            wrapper.ad = null
            wrapper.load()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            // A failed show drops the ad but does not request a new one here.
            wrapper.ad = null
        }
    }
}

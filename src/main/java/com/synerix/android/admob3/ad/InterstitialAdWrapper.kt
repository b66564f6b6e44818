/*
 * Wraps an AdMob interstitial ad with the same load, callback and paid-event wiring as the other
 * full-screen wrappers, plus a one-show limit. When info.interstitialLimitShowTimes is set and an
 * ad has already been shown, show() reports expiry, starts a load and returns false instead of
 * displaying. The callback sets isShown when the SDK reports a shown ad. Only resetShown clears
 * it, so callers must reset it before a further interstitial can appear.
 */
package com.synerix.android.admob3.ad

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import app.ads.AdEntityInfo
import app.ads.InterstitialAd2
import com.synerix.android.admob3.loader.InterstitialAdLoader
import com.synerix.android.basead3.ad.BaseFullScreenAd
import callback.FullScreenCallback
import converter.AdValueConverter

/**
 * `AdMob`的插屏广告
 *
 */
class InterstitialAdWrapper internal constructor(
    info: AdEntityInfo,
    private val loader: InterstitialAdLoader
) : BaseFullScreenAd<InterstitialAd>(info, loader.adPlatformImpl), InterstitialAd2 {

    override fun load() {
        loader.load(info)
    }

    override fun isShowing(): Boolean = fullScreenContentCallback.isShowing

    /**
     * This stays true across dismissals and reloads until resetShown runs.
     */
    private var isShown = false

    fun resetShown() {
        isShown = false
    }

    override fun show(): Boolean {
        // For example, with the limit on and one ad already shown, this returns false without
        // reaching super.show(). With the limit off, it always defers to the base show.
        return if (isShown && info.interstitialLimitShowTimes) {
            // 如果设置次回话只再展示一次, 这里就直接返回
            listener.onAdExpired(adName)
            // A new ad is requested even though nothing is displayed, so the wrapper keeps an ad
            // ready.
            load()
            false
        } else {
            super.show()
        }
    }

    override fun showAd(activity: Activity, ad: InterstitialAd) {
        ad.show(activity)
    }

    private val fullScreenContentCallback by lazy {
        InterstitialFullScreenCallback(this, adName)
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        super.onAdLoaded(ad)
        // Each newly loaded ad gets the shared callback. Without it, isShown would never be set
        // and closing the ad would not trigger a reload.
        ad.fullScreenContentCallback = fullScreenContentCallback
        ad.onPaidEventListener = OnPaidEventListener {
            // 读取当前持有的广告, 而不是加载时的广告
            listener.onAdPaidEvent(adName, this.ad?.responseInfo?.mediationAdapterClassName.orEmpty(),
                AdValueConverter.convert(it))
        }
    }

    class InterstitialFullScreenCallback(
        private val wrapper: InterstitialAdWrapper,
        adName: String
    ) : FullScreenCallback<InterstitialAd>(adName, wrapper) {

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            wrapper.ad = null
            // Dismissal drops the shown ad and loads the next one.
            wrapper.load()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            // A failed show does not set isShown, so it does not use up the one allowed show.
            wrapper.ad = null
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // This marks the limit as used once the SDK confirms the ad is on screen.
            wrapper.isShown = true
        }
    }
}

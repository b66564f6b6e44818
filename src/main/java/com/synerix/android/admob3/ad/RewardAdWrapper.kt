/*
 * Wraps an AdMob rewarded ad in the shared full-screen base. The reward lambda passed to show()
 * records the earned amount and reports the reward type and amount to the listener. Unlike the
 * app-open and interstitial wrappers, the callback clears the held ad and starts the next load as
 * soon as the ad is shown. On dismissal it only calls loader.resetEntry(adName). Paid events read
 * whichever ad the wrapper holds when they fire.
 */
package com.synerix.android.admob3.ad

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import app.ads.AdEntityInfo
import app.ads.report.AdEarnedReward
import com.synerix.android.admob3.loader.RewardAdLoader
import com.synerix.android.basead3.ad.BaseFullScreenAd
import callback.FullScreenCallback
import converter.AdValueConverter
import java.util.concurrent.atomic.AtomicInteger

/**
 * `AdMob`的激励广告
 *
 */
class RewardAdWrapper internal constructor(
    info: AdEntityInfo,
    private val loader: RewardAdLoader
) : BaseFullScreenAd<RewardedAd>(info, loader.adPlatformImpl) {

    override fun load() {
        loader.load(info)
    }

    override fun isShowing(): Boolean = fullScreenContentCallback.isShowing

    /**
     * The value starts at 0 and is overwritten with each earned reward's amount.
     */
    private val rewardAmount: AtomicInteger = AtomicInteger(0)

    public override fun showAd(activity: Activity, ad: RewardedAd) {
        // The lambda runs when the user earns the reward, which can be before the ad is dismissed.
        ad.show(activity) {
            rewardAmount.set(it.amount)
            listener.onAdRewarded(adName, AdEarnedReward(it.type, it.amount))
        }
    }

    private val fullScreenContentCallback by lazy {
        RewardFullScreenCallback(this, adName)
    }

    override fun onAdLoaded(ad: RewardedAd) {
        super.onAdLoaded(ad)
        ad.fullScreenContentCallback = fullScreenContentCallback
        // Because the held ad is cleared once shown, this.ad may already be null when the paid
        // event fires, and the adapter name then falls back to empty.
        ad.onPaidEventListener = OnPaidEventListener {
            // 读取当前持有的广告, 而不是加载时的广告
            listener.onAdPaidEvent(adName, this.ad?.responseInfo?.mediationAdapterClassName.orEmpty(),
                AdValueConverter.convert(it))
        }
    }

    class RewardFullScreenCallback(
        private val wrapper: RewardAdWrapper,
        adName: String
    ) : FullScreenCallback<RewardedAd>(adName, wrapper) {

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // Preloading starts while the current ad is still on screen, so the next rewarded ad
            // can be ready by the time this one closes.
            wrapper.ad = null
            wrapper.load()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            // A failed show drops the ad without starting a new load.
            wrapper.ad = null
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            // No reload happens here because it already began when the ad was shown. Dismissal
            // only resets the loader's entry for this ad name.
            wrapper.loader.resetEntry(adName)
        }
    }
}

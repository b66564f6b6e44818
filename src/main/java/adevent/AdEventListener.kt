/*
 * Lists the callbacks an ad-core event receiver must implement. None has a default body, so an
 * implementer must write all of them. AdEventDispatcher calls the load, retry, refused-show,
 * click, impression, revenue and reward callbacks from its report methods.
 */
package adevent

import app.ads.report.AdEarnedReward
import app.ads.report.AdLoadErrorInfo
import app.ads.report.AdShowErrorInfo
import app.ads.report.AdValueInfo
import com.synerix.android.basead3.ad.AdType

/**
 * The ad core's own events (loads, retries, refused shows), as AdEventDispatcher reports them.
 */
interface AdEventListener {
    fun onShowFailedWhenIntercepted(adId: String)
    fun onSkipLoadWhenIntercepted(adId: String)
    fun onSkipShowWhenShowed(adId: String)
    fun onAdDismissedFullScreenContent(adId: String, adType: AdType)
    fun onSkipLoadWhenClosed(adId: String)
    fun onAdShowedFullScreenContent(adId: String, adType: AdType)
    fun onSkipLoadWhenLoading(adId: String)
    fun onShowFailedWhenIsShowing(adId: String)
    fun onShowFailedWhenNoActivity(adId: String)
    fun onAdClicked(adId: String)
    /**
     * reportExpired sends (false, false, true). reportNotReady sends loading when loadedAt is 0
     * and cacheValid when the ad has not expired. For example, loadedAt 0 with expired false gives
     * loading true and cacheValid true.
     */
    fun onShowFailedWhenAdNotValid(adId: String, loading: Boolean, cacheValid: Boolean, hasAd: Boolean)
    fun onUserEarnedReward(adId: String, adEarnedReward: AdEarnedReward)
    fun onPaidEvent(adId: String, adNetwork: String, adValueInfo: AdValueInfo)
    fun onAdLoadStart(adId: String, isRetry: Boolean)
    fun onAdLoaded(adId: String, takeTimeMs: Long, isRetry: Boolean)
    fun onAdFailedToLoad(adId: String, errorInfo: AdLoadErrorInfo, isRetry: Boolean)
    fun onAdFailedToShowFullScreenContent(adId: String, adShowErrorInfo: AdShowErrorInfo)
    /**
     * The dispatcher passes onImpression's cacheSeconds straight through.
     */
    fun onAdImpression(adId: String, cacheSeconds: Int)
    fun onSkipLoadWhenValid(adId: String)
    /**
     * hasRetriedTimes is the retryCount given to reportRetry; onFinishLoad gets the one given to
     * reportRetryExhausted.
     */
    fun onWaitForRetry(adId: String, hasRetriedTimes: Int)
    fun onFinishLoad(adId: String, hasRetriedTimes: Int)
}

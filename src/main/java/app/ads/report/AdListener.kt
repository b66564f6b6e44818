/*
 * Callback contract for ad events, each keyed by an ad id string, covering loading, paid revenue,
 * display, progress, reward, closing, expiry and counts. Several callbacks carry extra detail,
 * such as error info, an isDestroyed flag, an ad type or a retry count.
 */
package app.ads.report

import com.synerix.android.basead3.ad.AdType

interface AdListener {
    /**
     * Reports three separate flags in one call rather than one state value, so combinations such
     * as playing with an error can be expressed.
     */
    fun onAdStateChanged(adId: String, isPlaying: Boolean, hasError: Boolean, isReady: Boolean)
    fun onAdLoadStart(adId: String)
    fun onAdPaidEvent(adId: String, adNetwork: String, adValueInfo: AdValueInfo)
    fun onAdLoadSuccess(adId: String)
    fun onAdProgress(adId: String, position: Long, isEnded: Boolean)
    fun onAdLoadFailed(adId: String, errorInfo: AdLoadErrorInfo, isDestroyed: Boolean)
    fun onAdDisplayed(adId: String)
    fun onAdShowFailed(adId: String, adShowErrorInfo: AdShowErrorInfo)
    fun onAdClosed(adId: String)
    fun onAdRewarded(adId: String, adEarnedReward: AdEarnedReward)
    fun onAdDismissed(adId: String)
    fun onAdExpired(adId: String)
    fun onAdCompleted(adId: String, isDestroyed: Boolean)
    fun onAdImpression(adId: String)
    fun onAdLoadedWithType(adId: String, adType: AdType)
    fun onAdShowWithType(adId: String, adType: AdType)
    fun onAdSkipped(adId: String)
    fun onAdRetried(adId: String, retryCount: Int)
    fun onAdCached(adId: String)
    fun onAdPositionChanged(adId: String, position: Int)
    fun onAdCountUpdated(adId: String, count: Int)
}

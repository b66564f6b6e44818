/*
 * Implements the ad listener by turning some ad callbacks into analytics events, each carried in a
 * fresh Bundle keyed by the ad unit id. Callbacks that take a retry flag add it through withRetry,
 * and onAdPaidEvent adds price fields through withPrice. onAdLoadStart, onAdPositionChanged,
 * onAdDisplayed, onAdRetried, onAdStateChanged, onAdImpression, onAdRewarded, onAdExpired,
 * onAdSkipped, onAdShowWithType and onAdCached have empty bodies, so they log nothing. No state is
 * kept between calls, so callbacks may arrive in any order.
 */
package app.analytics

import android.os.Bundle
import analytics.AnalyticsLogger
import app.ads.report.AdEarnedReward
import app.ads.report.AdListener
import app.ads.report.AdLoadErrorInfo
import app.ads.report.AdShowErrorInfo
import app.ads.report.AdValueInfo
import com.synerix.android.basead3.ad.AdType

class AdAnalyticsTracker : AdListener {

    /**
     * Each logging callback starts from a new Bundle, so keys added for one event never leak into
     * another.
     */
    private fun bundleForAd(adId: String): Bundle {
        return Bundle().apply {
            putString("unit_id", adId)
        }
    }

    override fun onAdLoadStart(adId: String) {
    }

    override fun onAdLoadSuccess(adId: String) {
        val bundle = bundleForAd(adId)
        AnalyticsLogger.logEventBundle("ad_click_c", bundle)
    }

    /**
     * The Long percentage is narrowed with toInt and logged under the "time" key, not under a
     * percentage key.
     */
    override fun onAdProgress(adId: String, percentage: Long, retry: Boolean) {
        val bundle = bundleForAd(adId).withRetry(retry)
        bundle.putInt("time", percentage.toInt())
        AnalyticsLogger.logEventBundle("ad_load_success_c", bundle)
    }

    override fun onAdLoadFailed(adId: String, errorInfo: AdLoadErrorInfo, retry: Boolean) {
        val bundle = bundleForAd(adId).withRetry(retry)
        bundle.putInt("errorCode", errorInfo.code)
        AnalyticsLogger.logEventBundle("ad_load_fail_c", bundle)
    }

    override fun onAdPaidEvent(adId: String, adNetwork: String, adValueInfo: AdValueInfo) {
        val bundle = bundleForAd(adId)
        // withPrice writes into this same bundle, so its return value is not needed here.
        bundle.withPrice(adValueInfo)
        bundle.putString("adNetwork", adNetwork)
        AnalyticsLogger.logEventBundle("ad_value", bundle)
    }

    override fun onAdPositionChanged(adId: String, percentage: Int) {
    }

    override fun onAdDisplayed(adId: String) {
    }

    override fun onAdShowFailed(adId: String, adShowErrorInfo: AdShowErrorInfo) {
        val bundle = bundleForAd(adId)
        bundle.putInt("code", adShowErrorInfo.code)
        AnalyticsLogger.logEventBundle("ad_impression_fail_c", bundle)
    }

    override fun onAdCountUpdated(adId: String, count: Int) {
        val bundle = bundleForAd(adId)
        bundle.putInt("cache", count)
        AnalyticsLogger.logEventBundle("ad_impression_c", bundle)
    }

    override fun onAdRetried(adId: String, times: Int) {
    }

    override fun onAdStateChanged(adId: String, loading: Boolean, loadFailed: Boolean, showFailed: Boolean) {
    }

    override fun onAdCompleted(adId: String, retry: Boolean) {
        val bundle = bundleForAd(adId).withRetry(retry)
        AnalyticsLogger.logEventBundle("ad_load_c", bundle)
    }

    override fun onAdImpression(adId: String) {
    }

    override fun onAdRewarded(adId: String, adEarnedReward: AdEarnedReward) {
    }

    /**
     * onAdClosed and onAdDismissed both log the fixed code 2000, under "code" and "errorCode"
     * respectively.
     */
    override fun onAdClosed(adId: String) {
        val bundle = bundleForAd(adId)
        bundle.putInt("code", 2000)
        AnalyticsLogger.logEventBundle("ad_impression_fail_c", bundle)
    }

    override fun onAdExpired(adId: String) {
    }

    override fun onAdSkipped(adId: String) {
    }

    /**
     * adType is not put into the bundle; only the unit id is logged.
     */
    override fun onAdLoadedWithType(adId: String, adType: AdType) {
        val bundle = bundleForAd(adId)
        AnalyticsLogger.logEventBundle("ad_close_c", bundle)
    }

    override fun onAdShowWithType(adId: String, adType: AdType) {
    }

    override fun onAdCached(adId: String) {
    }

    /**
     * is_retry is always 0 here, because no retry flag is passed to this callback.
     */
    override fun onAdDismissed(adId: String) {
        val bundle = bundleForAd(adId).withRetry(false)
        bundle.putInt("errorCode", 2000)
        AnalyticsLogger.logEventBundle("ad_load_fail_c", bundle)
    }

    companion object
}

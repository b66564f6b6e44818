/*
 * Passes ad events to two kinds of receivers: the AdListeners it inherits from
 * CompositeAdListener, and its own AdEventListeners. Methods that report to both call the event
 * listeners first and then the inherited callback. Some methods go only to the event listeners.
 * The listener list is copy-on-write, so a listener added during a dispatch does not disturb the
 * loop in progress.
 */
package adevent

import app.ads.report.AdEarnedReward
import app.ads.report.AdLoadErrorInfo
import app.ads.report.AdValueInfo
import app.ads.report.CompositeAdListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the app's ad callbacks to the AdListeners (CompositeAdListener) and the ad core's reports
 * to the AdEventListeners.
 */
class AdEventDispatcher : CompositeAdListener() {

    /**
     * Iteration works on a snapshot, which lets listeners be added from any thread while reports
     * run.
     */
    private val eventListeners = CopyOnWriteArrayList<AdEventListener>()

    fun addListener(listener: AdEventListener) {
        // Adding the same listener twice has no effect, so it is never called twice for one event.
        eventListeners.addIfAbsent(listener)
    }

    /**
     * This reports a refused load; reportBlocked below reports a refused show. Both go only to
     * event listeners.
     */
    fun reportPlatformBlocked(adId: String) = eventListeners.forEach { it.onSkipLoadWhenIntercepted(adId) }

    fun reportCancelled(adId: String) = eventListeners.forEach { it.onSkipLoadWhenClosed(adId) }

    fun reportExpired(adId: String) {
        // An expired ad is reported as not loading, cache not valid, ad present.
        eventListeners.forEach { it.onShowFailedWhenAdNotValid(adId, false, false, true) }
        onAdExpired(adId)
    }

    fun reportAlreadyLoaded(adId: String) = eventListeners.forEach { it.onSkipLoadWhenValid(adId) }

    fun reportLoadStart(adId: String, isRetry: Boolean) {
        eventListeners.forEach { it.onAdLoadStart(adId, isRetry) }
        onAdLoadStart(adId)
    }

    fun reportLoadFailed(adId: String, error: AdLoadErrorInfo, isRetry: Boolean) {
        eventListeners.forEach { it.onAdFailedToLoad(adId, error, isRetry) }
        // The event listeners receive the retry flag, but the inherited callback is always given
        // false in the third slot.
        onAdLoadFailed(adId, error, false)
    }

    fun reportLoadSuccess(adId: String, takeTimeMs: Long, isRetry: Boolean) {
        eventListeners.forEach { it.onAdLoaded(adId, takeTimeMs, isRetry) }
        onAdLoadSuccess(adId)
    }

    fun reportRetry(adId: String, retryCount: Int) {
        eventListeners.forEach { it.onWaitForRetry(adId, retryCount) }
        onAdRetried(adId, retryCount)
    }

    /**
     * The last retry count goes only to event listeners; no AdListener callback follows.
     */
    fun reportRetryExhausted(adId: String, retryCount: Int) = eventListeners.forEach { it.onFinishLoad(adId, retryCount) }

    fun reportBlocked(adId: String) = eventListeners.forEach { it.onShowFailedWhenIntercepted(adId) }

    fun reportAlreadyShowing(adId: String) = eventListeners.forEach { it.onShowFailedWhenIsShowing(adId) }

    fun reportNoActivity(adId: String) = eventListeners.forEach { it.onShowFailedWhenNoActivity(adId) }

    /**
     * An ad never loaded (loadedAt 0) counts as still loading.
     */
    fun reportNotReady(adId: String, expired: Boolean, loadedAt: Long, hasAd: Boolean) =
        eventListeners.forEach { it.onShowFailedWhenAdNotValid(adId, loadedAt == 0L, !expired, hasAd) }

    /**
     * A click reaches only the event listeners; the inherited AdListener side is not told.
     */
    fun onClick(adId: String) = eventListeners.forEach { it.onAdClicked(adId) }

    fun onImpression(adId: String, cacheSeconds: Int) {
        eventListeners.forEach { it.onAdImpression(adId, cacheSeconds) }
        // cacheSeconds is passed only to the event listeners; the inherited callback gets just the
        // id.
        onAdImpression(adId)
    }

    override fun onAdPaidEvent(adId: String, adNetwork: String, adValueInfo: AdValueInfo) {
        // Here super runs first, so the inherited AdListeners hear of revenue and rewards before
        // the event listeners do.
        super.onAdPaidEvent(adId, adNetwork, adValueInfo)
        eventListeners.forEach { it.onPaidEvent(adId, adNetwork, adValueInfo) }
    }

    override fun onAdRewarded(adId: String, adEarnedReward: AdEarnedReward) {
        super.onAdRewarded(adId, adEarnedReward)
        eventListeners.forEach { it.onUserEarnedReward(adId, adEarnedReward) }
    }
}

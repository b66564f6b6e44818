/*
 * Forwards every AdListener callback to each registered listener in turn, in the order they were
 * added and with unchanged arguments. Listeners join through addListener, which skips one already
 * present. Dispatch is synchronous on the caller's thread, and each callback finishes its loop
 * before returning, so a listener that throws keeps the later ones from seeing that event. The
 * class is open, so a subclass can override a callback, but it must call super to keep the
 * forwarding.
 */
package app.ads.report

import com.synerix.android.basead3.ad.AdType

open class CompositeAdListener : AdListener {
    /**
     * Registration order is dispatch order; addListener keeps this list free of duplicates by
     * equality.
     */
    private val listeners = ArrayList<AdListener>()

    override fun onAdStateChanged(
        adId: String,
        isPlaying: Boolean,
        hasError: Boolean,
        isReady: Boolean
    ) {
        // With no listeners registered, this and every other callback does nothing.
        listeners.forEach { listener ->
            listener.onAdStateChanged(adId, isPlaying, hasError, isReady)
        }
    }

    override fun onAdLoadStart(adId: String) {
        listeners.forEach { listener ->
            listener.onAdLoadStart(adId)
        }
    }

    override fun onAdPaidEvent(
        adId: String,
        adNetwork: String,
        adValueInfo: AdValueInfo
    ) {
        // Every listener receives the same adValueInfo instance; its properties are read-only
        // vals, so one listener cannot change what the next one sees.
        listeners.forEach { listener ->
            listener.onAdPaidEvent(adId, adNetwork, adValueInfo)
        }
    }

    override fun onAdLoadSuccess(adId: String) {
        listeners.forEach { listener ->
            listener.onAdLoadSuccess(adId)
        }
    }

    override fun onAdProgress(adId: String, position: Long, isEnded: Boolean) {
        listeners.forEach { listener ->
            listener.onAdProgress(adId, position, isEnded)
        }
    }

    override fun onAdLoadFailed(
        adId: String,
        errorInfo: AdLoadErrorInfo,
        isDestroyed: Boolean
    ) {
        // isDestroyed is passed through as given; this class keeps no per-ad state of its own.
        listeners.forEach { listener ->
            listener.onAdLoadFailed(adId, errorInfo, isDestroyed)
        }
    }

    override fun onAdDisplayed(adId: String) {
        listeners.forEach { listener ->
            listener.onAdDisplayed(adId)
        }
    }

    override fun onAdShowFailed(adId: String, adShowErrorInfo: AdShowErrorInfo) {
        listeners.forEach { listener ->
            listener.onAdShowFailed(adId, adShowErrorInfo)
        }
    }

    override fun onAdCountUpdated(adId: String, count: Int) {
        listeners.forEach { listener ->
            listener.onAdCountUpdated(adId, count)
        }
    }

    override fun onAdCompleted(adId: String, isDestroyed: Boolean) {
        listeners.forEach { listener ->
            listener.onAdCompleted(adId, isDestroyed)
        }
    }

    override fun onAdRewarded(adId: String, adEarnedReward: AdEarnedReward) {
        listeners.forEach { listener ->
            listener.onAdRewarded(adId, adEarnedReward)
        }
    }

    override fun onAdClosed(adId: String) {
        listeners.forEach { listener ->
            listener.onAdClosed(adId)
        }
    }

    override fun onAdPositionChanged(adId: String, position: Int) {
        listeners.forEach { listener ->
            listener.onAdPositionChanged(adId, position)
        }
    }

    override fun onAdRetried(adId: String, retryCount: Int) {
        listeners.forEach { listener ->
            listener.onAdRetried(adId, retryCount)
        }
    }

    override fun onAdDismissed(adId: String) {
        listeners.forEach { listener ->
            listener.onAdDismissed(adId)
        }
    }

    override fun onAdExpired(adId: String) {
        listeners.forEach { listener ->
            listener.onAdExpired(adId)
        }
    }

    override fun onAdLoadedWithType(adId: String, adType: AdType) {
        listeners.forEach { listener ->
            listener.onAdLoadedWithType(adId, adType)
        }
    }

    override fun onAdImpression(adId: String) {
        listeners.forEach { listener ->
            listener.onAdImpression(adId)
        }
    }

    override fun onAdShowWithType(adId: String, adType: AdType) {
        listeners.forEach { listener ->
            listener.onAdShowWithType(adId, adType)
        }
    }

    override fun onAdSkipped(adId: String) {
        listeners.forEach { listener ->
            listener.onAdSkipped(adId)
        }
    }

    override fun onAdCached(adId: String) {
        listeners.forEach { listener ->
            listener.onAdCached(adId)
        }
    }

    /**
     * Listeners can only be added; this class has no way to remove one.
     */
    fun addListener(listener: AdListener) {
        // contains compares with equals, so two distinct objects that are equal count as one
        // listener. The check scans the whole list, which is linear in the number of listeners.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }
}

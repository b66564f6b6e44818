/*
 * Loads ads per adId and keeps one MutableStateFlow wrapper per id in flowMap, which load and
 * preLoad both create on demand. load() checks platform blocking, cancellation and readiness, then
 * launches a coroutine on Main that calls the subclass's loadFlow and retries failures with delays
 * from RetryStrategy. Each result calls resetEntry, which bumps the wrapper's version on that id's
 * flow. cancel() blocks further loads and drops all entries, so getAd returns null afterwards.
 */
package com.synerix.android.basead3.loader

import com.synerix.android.basead3.SynerixAd
import adcore.Ad
import app.ads.AdEntityInfo
import app.ads.AdInfoVersionWrapper
import adcore.AdPlatform
import adretry.RetryStrategy
import adevent.AdEventDispatcher
import app.ads.report.AdResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

abstract class BaseAdLoader<A, T : Ad<A>>(
    val adPlatformImpl: AdPlatform,
    private val retryStrategy: RetryStrategy,
) {
    /**
     * Caps the attempts in one load() call: the loop exits once retryCount reaches 5, so loadFlow
     * runs at most five times.
     */
    val maxRetries: Int = 5
    private var cancelled: Boolean = false

    val reporter: AdEventDispatcher get() = SynerixAd.adEventDispatcher
    val flowMap: ConcurrentHashMap<String, MutableStateFlow<AdInfoVersionWrapper<T>>> = ConcurrentHashMap()

    abstract fun createAd(info: AdEntityInfo): T
    abstract suspend fun loadFlow(info: AdEntityInfo, ad: T): Flow<AdResult<A?>>

    /**
     * @param force if true, ignore the current ad loaded state
     */
    fun load(info: AdEntityInfo, force: Boolean = false) {
        val adId = info.adId

        if (adPlatformImpl.isBlocked(adId, info.adName)) {
            reporter.reportPlatformBlocked(adId)
            return
        }

        if (cancelled) {
            reporter.reportCancelled(adId)
            return
        }

        // If two threads miss at once, putIfAbsent keeps the first stored flow and the other
        // thread adopts it, so each adId ends up with one flow.
        val flow = flowMap[adId] ?: run {
            val newFlow = MutableStateFlow(AdInfoVersionWrapper(createAd(info)))
            flowMap.putIfAbsent(adId, newFlow) ?: newFlow
        }

        val ad = flow.value.data
        // An expired ad is reported and then reloaded below.
        val expired = ad.isExpired()
        if (expired) {
            reporter.reportExpired(adId)
        }

        // force skips only this readiness check; the blocked and cancelled states still return
        // early above.
        if (!expired && !force && ad.isReady()) {
            reporter.reportAlreadyLoaded(adId)
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            // start is taken before the optional delay, so a reported duration includes that delay
            // and any earlier retry waits; for example, a 2000 ms delay plus a 300 ms load reports
            // 2300.
            val start = System.currentTimeMillis()
            ad.resetState()

            if (ad.needsDelay()) {
                delay(ad.delayMillis())
            }

            var retryCount = 0
            var nextDelayMs: Long
            do {
                val isRetry = retryCount > 0
                reporter.reportLoadStart(adId, isRetry)

                // Reset before each attempt so that a flow which ends without emitting leaves -1
                // and stops the loop.
                nextDelayMs = -1L
                loadFlow(info, ad).collect { result ->
                    val duration = System.currentTimeMillis() - start
                    when (result) {
                        is AdResult.Failure -> {
                            reporter.reportLoadFailed(adId, result.errorInfo, isRetry)
                            ad.onLoadFailed()
                            resetEntry(adId)
                            nextDelayMs = retryStrategy.nextDelay(retryCount, result.errorInfo)
                        }

                        is AdResult.Success -> {
                            reporter.reportLoadSuccess(adId, duration, isRetry)
                            ad.onLoaded(result.data)
                            resetEntry(adId)
                            nextDelayMs = -1L
                        }
                    }
                }

                // Only a positive delay from the strategy leads to another attempt; zero or a
                // negative value ends retrying.
                if (nextDelayMs > 0) {
                    reporter.reportRetry(adId, retryCount)
                    delay(nextDelayMs)
                } else {
                    reporter.reportRetryExhausted(adId, retryCount)
                    break
                }

                retryCount++
            } while (retryCount < maxRetries)

            ad.onLoadFinished()
        }
    }

    fun preLoad(info: AdEntityInfo) {
        val adId = info.adId
        // Creates the entry without loading, so a later load() finds it already present.
        if (flowMap[adId] != null) return
        flowMap.putIfAbsent(adId, MutableStateFlow(AdInfoVersionWrapper(createAd(info))))
    }

    protected fun setCancelled(value: Boolean) {
        cancelled = value
    }

    open suspend fun cancel() {
        setCancelled(true)
        flowMap.clear()
    }

    fun getAd(adId: String): T? {
        return getFlow(adId)?.value?.data
    }

    fun getFlow(adId: String): MutableStateFlow<AdInfoVersionWrapper<T>>? {
        return flowMap[adId]
    }

    fun resetEntry(adId: String) {
        getFlow(adId)?.apply {
            value = value.nextVersion()
        }
    }

    fun resetAll() {
        for (flow in flowMap.values) {
            flow.value = flow.value.nextVersion()
        }
    }
}

/*
 * Fetches AdMob native ads through the AdLoader builder. Unlike the full-screen formats, the ad
 * arrives via forNativeAd, and onAdLoaded only ends the flow. The same listener reports clicks and
 * impressions through the inherited reporter. A click also reloads the slot through
 * refreshIfExpired. cancel marks the loader cancelled, cancels each cached ad, writes its
 * nextVersion back into its entry, and then empties flowMap.
 */
package com.synerix.android.admob3.loader

import com.synerix.android.appcontext.AppContextHolder
import com.synerix.android.basead3.loader.BaseAdLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import nativead.NativeAdWrapper
import adretry.RetryStrategy
import adcore.AdPlatform
import app.ads.AdEntityInfo
import app.ads.report.AdLoadErrorInfo
import app.ads.report.AdResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class NativeAdLoader(adPlatformImpl: AdPlatform, retryStrategy: RetryStrategy) :
    BaseAdLoader<NativeAd, NativeAdWrapper>(adPlatformImpl, retryStrategy) {

    override fun createAd(info: AdEntityInfo) = NativeAdWrapper(info, this)

    override suspend fun loadFlow(
        info: AdEntityInfo,
        ad: NativeAdWrapper
    ): Flow<AdResult<NativeAd>> = channelFlow {
        val slotId = info.adId
        // forNativeAd is where the Success result is sent. The separate listener only handles
        // failure, closing and reporting.
        AdLoader.Builder(AppContextHolder.appContext, slotId).forNativeAd { emitAd(it) }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    trySend(
                        AdResult.Failure(
                            AdLoadErrorInfo(
                                loadAdError.code,
                                loadAdError.message
                            )
                        )
                    )
                    close()
                }

                override fun onAdLoaded() {
                    // Only closes the channel, because the ad itself was already offered through
                    // emitAd.
                    close()
                }

                override fun onAdClicked() {
                    reporter.onClick(slotId)
                    // A validTime of 0 counts any cached ad as expired, so every click with a
                    // cached ad triggers a reload.
                    refreshIfExpired(info, 0)
                }

                override fun onAdImpression() {
                    // The elapsed time is measured after ad.stop() and divided down to whole
                    // seconds. For example, 12 500 ms since startTime reports 12.
                    ad.stop()
                    val time = (System.currentTimeMillis() - ad.startTime) / 1000
                    reporter.onImpression(slotId, time.toInt())
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
            .loadAd(AdRequest.Builder().build())
        // Suspends until onAdFailedToLoad or onAdLoaded closes the channel, or the collector
        // cancels.
        awaitClose {}
    }


    /**
     * Declared on ProducerScope so the forNativeAd lambda can send into the channel of the flow
     * that started this load.
     */
    private fun ProducerScope<AdResult<NativeAd>>.emitAd(ad: NativeAd) {
        trySend(AdResult.Success(ad))
    }

    override suspend fun cancel() {
        // The flag is set before the loop, so it is already raised while cached ads are being
        // cancelled.
        setCancelled(true)
        for ((_, flow) in flowMap) {
            val ad = flow.value
            ad.data.cancel()
            // Each entry gets a new version of its holder, so anything reading the entry sees the
            // state after cancellation.
            flow.value = ad.nextVersion()
        }
        flowMap.clear()
    }

    /**
     * 若机会缓存中存在广告，则刷新当前广告
     * @param validTime ms valid time less than current ad left time
     */
    fun refreshIfExpired(info: AdEntityInfo, validTime: Long) {
        // Nothing is reloaded when the slot has no cached ad.
        val ad = getAd(info.adId) ?: return
        // Reloads once the ad's age reaches validTime. For example, an ad loaded 30 000 ms ago
        // with validTime 20 000 gives 30 000 >= 20 000, so load(info, true) runs.
        if (System.currentTimeMillis() - ad.loadedAt >= validTime) {
            load(info, true)
        }
    }

}

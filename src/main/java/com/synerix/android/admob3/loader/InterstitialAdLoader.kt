/*
 * Fetches AdMob interstitial ads for the inherited BaseAdLoader machinery. createAd wraps a slot's
 * entity info in an InterstitialAdWrapper bound to this loader. loadFlow turns the SDK's
 * callback-based load into a Flow that emits the Success or Failure result and then completes.
 * refreshExpired walks the inherited flowMap and replaces every cached wrapper that reports itself
 * expired.
 */
package com.synerix.android.admob3.loader

import com.synerix.android.admob3.ad.InterstitialAdWrapper
import com.synerix.android.appcontext.AppContextHolder
import com.synerix.android.basead3.loader.BaseAdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import adretry.RetryStrategy
import adcore.AdPlatform
import app.ads.AdEntityInfo
import app.ads.report.AdLoadErrorInfo
import app.ads.report.AdResult
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class InterstitialAdLoader(adPlatformImpl: AdPlatform, retryStrategy: RetryStrategy) :
    BaseAdLoader<InterstitialAd, InterstitialAdWrapper>(adPlatformImpl, retryStrategy) {

    override fun createAd(info: AdEntityInfo) = InterstitialAdWrapper(info, this)

    override suspend fun loadFlow(
        info: AdEntityInfo,
        ad: InterstitialAdWrapper
    ): Flow<AdResult<InterstitialAd>> = channelFlow {
        val slotId = info.adId
        val adRequest = AdRequest.Builder().build()
        // The callback runs outside the producer coroutine, so it uses the non-suspending trySend.
        // If the channel is already closed, trySend drops the value instead of throwing.
        InterstitialAd.load(AppContextHolder.appContext, slotId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                trySend(AdResult.Success(interstitialAd))
                close()
            }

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

        })
        // Keeps the block suspended until a callback closes the channel or the collector cancels.
        // Without it the flow would complete before the SDK answers.
        awaitClose {}
    }

    fun refreshExpired() {
        for (value in flowMap.values) {
            val ad = value.value.data
            // Release comes before reload, so the expired ad is freed before its replacement is
            // requested.
            if (ad.isExpired()) {
                ad.release()
                ad.reload()
            }
        }
    }
}

/*
 * Fetches AdMob rewarded ads for the inherited BaseAdLoader machinery. createAd wraps a slot's
 * entity info in a RewardAdWrapper bound to this loader. loadFlow adapts RewardedAd.load's
 * callback into a Flow that emits the Success or Failure result and then completes.
 */
package com.synerix.android.admob3.loader

import com.synerix.android.admob3.ad.RewardAdWrapper
import com.synerix.android.appcontext.AppContextHolder
import com.synerix.android.basead3.loader.BaseAdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import adretry.RetryStrategy
import adcore.AdPlatform
import app.ads.AdEntityInfo
import app.ads.report.AdLoadErrorInfo
import app.ads.report.AdResult
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class RewardAdLoader(adPlatformImpl: AdPlatform, retryStrategy: RetryStrategy) :
    BaseAdLoader<RewardedAd, RewardAdWrapper>(adPlatformImpl, retryStrategy) {

    override fun createAd(info: AdEntityInfo): RewardAdWrapper = RewardAdWrapper(info, this)

    override suspend fun loadFlow(
        info: AdEntityInfo,
        ad: RewardAdWrapper
    ): Flow<AdResult<RewardedAd>> = channelFlow {
        val slotId = info.adId
        val adRequest = AdRequest.Builder().build()
        // Both callback methods run outside the producer coroutine, so they use the non-suspending
        // trySend. Each one closes the channel after sending, which ends the flow.
        RewardedAd.load(AppContextHolder.appContext, slotId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                trySend(AdResult.Success(rewardedAd))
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
        // Keeps the producer alive until a callback closes the channel or the collector cancels.
        // Returning earlier would end the flow before the SDK responds.
        awaitClose {}
    }
}

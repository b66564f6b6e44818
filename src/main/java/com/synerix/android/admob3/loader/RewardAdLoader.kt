package com.synerix.android.admob3.loader

import com.synerix.android.admob3.ad.RewardAdWrapper
import com.synerix.android.appcontext.AppContextHolder
import com.synerix.android.basead3.loader.BaseAdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import retry.RetryStrategy
import core.AdInfo
import core.AdPlatform
import result.AdError
import result.AdResult
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class RewardAdLoader(adPlatformImpl: AdPlatform, retryStrategy: RetryStrategy) :
    BaseAdLoader<RewardedAd, RewardAdWrapper>(adPlatformImpl, retryStrategy) {

    override fun createAd(info: AdInfo): RewardAdWrapper = RewardAdWrapper(info, this)

    override suspend fun loadFlow(
        info: AdInfo,
        ad: RewardAdWrapper
    ): Flow<AdResult<RewardedAd>> = channelFlow {
        val slotId = info.slotId
        val adRequest = AdRequest.Builder().build()
        // As with interstitials, the callback sends exactly one result with trySend and then
        // closes, so collectors see a single Success or Failure.
        RewardedAd.load(AppContextHolder.appContext, slotId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                trySend(AdResult.Success(rewardedAd))
                close()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                trySend(
                    AdResult.Failure(
                        AdError(
                            loadAdError.code,
                            loadAdError.message
                        )
                    )
                )
                close()
            }
        })
        // Suspends until one of the callbacks closes the channel; returning earlier would end the
        // flow before any result arrived.
        awaitClose {}
    }
}

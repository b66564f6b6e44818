/*
 * Routes each ad request to the loader for its ad type: dispatchEvent preloads and updateAdState
 * loads with the mute flag. Interstitial, reward, native and app open ads each have their own
 * loader. Each loader is created lazily on first use and receives this platform and one shared
 * RetryStrategy. Test device ids must be set before init, because init is what hands them to the
 * SDK. close cancels every loader in turn.
 */
package com.synerix.android.admob3.loader

import app.ads.AdEntityInfo
import app.ads.AdInfoVersionWrapper
import app.ads.InterstitialAd2
import adcore.BaseAdPlatform
import com.synerix.android.admob3.processor.data.AdPlatformEnum
import com.synerix.android.appcontext.AppContextHolder
import com.synerix.android.basead3.ad.AdType
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import kotlinx.coroutines.flow.StateFlow
import adretry.RetryStrategy

class AdmobPlatformImpl : BaseAdPlatform() {
    /**
     * init passes this list to the request configuration; setTestDeviceIds2 only replaces its
     * contents and does not call setRequestConfiguration again.
     */
    private val testDeviceIds = arrayListOf<String>()
    /**
     * A single instance is shared by all four loaders, so any retry state it keeps is common to
     * every ad type.
     */
    private val retryStrategy by lazy {
        RetryStrategy()
    }
    private val interstitialAdLoader by lazy { InterstitialAdLoader(this, retryStrategy) }
    private val appOpenAdLoader by lazy { AppOpenAdLoader(this, retryStrategy) }
    private val rewardAdLoader by lazy { RewardAdLoader(this, retryStrategy) }
    private val nativeAdLoader by lazy { NativeAdLoader(this, retryStrategy) }

    override fun dispatchEvent(adEntityInfo: AdEntityInfo) {
        // Any ad type other than these four is ignored without error.
        when (adEntityInfo.adType) {
            AdType.Interstitial -> {
                interstitialAdLoader.preLoad(adEntityInfo)
            }

            AdType.Reward -> {
                rewardAdLoader.preLoad(adEntityInfo)
            }

            AdType.Native -> {
                nativeAdLoader.preLoad(adEntityInfo)
            }

            AdType.AppOpen -> {
                appOpenAdLoader.preLoad(adEntityInfo)
            }

            else -> {}
        }
    }

    /**
     * Only interstitial flows are exposed, so an adId of another type is still looked up in the
     * interstitial loader.
     */
    override fun getAdStateFlow(adId: String): StateFlow<AdInfoVersionWrapper<out InterstitialAd2>>? {
        return interstitialAdLoader.getFlow(adId)
    }

    override fun init() {
        MobileAds.initialize(AppContextHolder.appContext)
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        )
    }

    override fun updateAdState(adEntityInfo: AdEntityInfo, muteOnLoading: Boolean) {
        when (adEntityInfo.adType) {

            AdType.Interstitial -> {
                interstitialAdLoader.load(adEntityInfo, muteOnLoading)
            }

            AdType.Reward -> {
                rewardAdLoader.load(adEntityInfo, muteOnLoading)
            }

            AdType.Native -> {
                nativeAdLoader.load(adEntityInfo, muteOnLoading)
            }

            AdType.AppOpen -> {
                appOpenAdLoader.load(adEntityInfo, muteOnLoading)
            }

            else -> {}
        }
    }

    override fun isReady(adId: String, adType: AdType): Boolean {
        // With no readiness checker set, every ad reports not ready.
        return adReadyChecker?.isReady(adId, adType) ?: false
    }

    override fun destroy() {
        // Native ads are all reset, while interstitials only have expired entries refreshed; app
        // open and reward loaders are left as they are.
        nativeAdLoader.resetAll()
        interstitialAdLoader.refreshExpired()
    }

    override fun setTestDeviceIds2(ids: List<String>) {
        testDeviceIds.clear()
        testDeviceIds += ids
    }

    override fun getPlatform(): AdPlatformEnum {
        return AdPlatformEnum.Admob
    }

    override suspend fun close() {
        // Touching each lazy loader here creates any loader not yet used, for example an
        // AppOpenAdLoader that registers and then removes its lifecycle observer.
        interstitialAdLoader.cancel()
        appOpenAdLoader.cancel()
        rewardAdLoader.cancel()
        nativeAdLoader.cancel()
    }
}

/*
 * Loads app open ads through the SDK and shows one each time the process returns to the
 * foreground. On construction the loader registers itself as a process lifecycle observer, and
 * cancel removes it again. loadFlow wraps the SDK's callback load in a flow that emits a single
 * AdResult and then completes. onStart reads the current loaded state from flowMap, which the base
 * loader keeps.
 */
package com.synerix.android.admob3.loader

import app.ads.AdEntityInfo
import adcore.BaseAdPlatform
import app.ads.report.AdLoadErrorInfo
import app.ads.report.AdResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.synerix.android.admob3.ad.AppOpenAdWrapper
import com.synerix.android.appcontext.AppContextHolder
import com.synerix.android.basead3.loader.BaseAdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext
import logging.ALog
import logging.log
import adretry.RetryStrategy

class AppOpenAdLoader(
    adPlatformImpl: BaseAdPlatform,
    retryStrategy: RetryStrategy
) :
    BaseAdLoader<AppOpenAd, AppOpenAdWrapper>(adPlatformImpl, retryStrategy), LifecycleObserver {

    init {
        // Because registration happens at construction, ON_START events are received from the
        // first foreground after this loader exists.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override suspend fun cancel() {
        super.cancel()
        // Lifecycle observers may only be removed on the main thread, since androidx
        // LifecycleRegistry enforces this.
        withContext(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this@AppOpenAdLoader)
        }
    }

    // When the app returns to the foreground, show the first app open ad that is already loaded.
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        ALog.tag("SynerixAd").log { "[AppOpenAdLoader] ON_START" }
        // Takes the first entry in flowMap iteration order whose current state holds loaded data;
        // if none is loaded, nothing is shown.
        val appOpenAdWrapper = flowMap.values.firstNotNullOfOrNull { it.value.data }
        appOpenAdWrapper?.show()
    }

    override fun createAd(adEntityInfo: AdEntityInfo): AppOpenAdWrapper {
        return AppOpenAdWrapper(adEntityInfo, this)
    }

    override suspend fun loadFlow(
        adEntityInfo: AdEntityInfo,
        fullAdWrapper: AppOpenAdWrapper
    ): Flow<AdResult<AppOpenAd>> {
        // Each callback sends exactly one result and then closes the channel, so the flow
        // completes after one emission.
        return callbackFlow {
            val adId = adEntityInfo.adId
            AppOpenAd.load(
                AppContextHolder.appContext,
                adId,
                AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        // trySend is used because the SDK callback is not a suspending context.
                        trySend(AdResult.Success(ad))
                        close()
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        trySend(AdResult.Failure(AdLoadErrorInfo(error.code, error.message)))
                        close()
                    }
                }
            )
            // Keeps the producer alive until a callback closes it; callbackFlow throws if its
            // block returns while the channel is still open.
            awaitClose {}
        }
    }
}

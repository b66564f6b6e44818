package co.melrenex.pinkbird.ad

import admodule.AdInstance
import admodule.AppAdModule
import app.ads.AdEntityInfo
import app.ads.AdInfoVersionWrapper
import app.ads.InterstitialAd2
import com.synerix.android.admob3.loader.AdmobPlatformImpl
import com.synerix.android.admob3.processor.data.AdPlatformEnum
import com.synerix.android.basead3.ad.AdType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * The app's AdMob ad units, run on AdmobPlatformImpl.
 */
class GeneratedAdmobModule : AppAdModule {

    private val adPlatform = AdmobPlatformImpl()

    private val ads = listOf(
        AdEntityInfo(
            adId = "ca-app-pub-0000000000000000/0000000000",
            adName = "Interstitial",
            adType = AdType.Interstitial,
            autoPreload = true,
        )
    )

    /**
     * Keyed by adName, so names must be unique; with a repeated name only the last entry is kept.
     */
    override val adInstances: Map<String, AdInstance> =
        ads.associate { it.adName to AdInstance(it.adId, AdPlatformEnum.Admob.name) }

    override fun platform(): AdPlatformEnum = adPlatform.getPlatform()

    override suspend fun init() {
        adPlatform.init()
        for (info in ads) {
            adPlatform.dispatchEvent(info)
            // updateAdState runs at startup only for entries marked autoPreload.
            if (info.autoPreload) {
                adPlatform.updateAdState(info, false)
            }
        }
    }

    override suspend fun close() {
        // Marked closed before the main-thread close is dispatched.
        adPlatform.isClosed = true
        // the app-open loader, made on first use here, registers on the process lifecycle: main thread only
        withContext(Dispatchers.Main) { adPlatform.close() }
    }

    /**
     * The interstitial registered under adId, null for an id this module does not know.
     */
    @Suppress("UNCHECKED_CAST")
    fun observeAd(adId: String): StateFlow<AdInfoVersionWrapper<InterstitialAd2>>? {
        // The cast is unchecked: a flow of another type under this id fails only when its values
        // are read.
        return adPlatform.getAdStateFlow(adId) as StateFlow<AdInfoVersionWrapper<InterstitialAd2>>?
    }
}

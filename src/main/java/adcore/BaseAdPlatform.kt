package adcore

import app.ads.AdEntityInfo
import app.ads.AdInfoVersionWrapper
import app.ads.InterstitialAd2
import com.synerix.android.admob3.processor.data.AdPlatformEnum
import com.synerix.android.basead3.ad.AdType
import kotlinx.coroutines.flow.StateFlow

/**
 * The shared base of the networks. Once the module is closed, every unit counts as blocked.
 */
abstract class BaseAdPlatform : AdPlatform {

    /**
     * Set when the module closes (a purchase ends the ads); no load or show is let through after.
     */
    @Volatile
    var isClosed: Boolean = false

    /**
     * Optional, and null until an owner sets it.
     */
    var adReadyChecker: AdReadyChecker? = null

    /**
     * adId and adName are not consulted here, so blocking covers every unit of the platform at
     * once.
     */
    override fun isBlocked(adId: String, adName: String): Boolean = isClosed

    abstract fun init()

    /**
     * Registers an ad unit without loading it.
     */
    abstract fun dispatchEvent(adEntityInfo: AdEntityInfo)

    abstract fun updateAdState(adEntityInfo: AdEntityInfo, muteOnLoading: Boolean)

    abstract fun getAdStateFlow(adId: String): StateFlow<AdInfoVersionWrapper<out InterstitialAd2>>?

    abstract fun isReady(adId: String, adType: AdType): Boolean

    abstract fun destroy()

    abstract fun setTestDeviceIds2(ids: List<String>)

    abstract fun getPlatform(): AdPlatformEnum

    abstract suspend fun close()

    fun interface AdReadyChecker {
        fun isReady(adId: String, adType: AdType): Boolean
    }
}

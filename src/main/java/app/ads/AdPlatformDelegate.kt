/*
 * Wraps one AdPlatform and feeds it the ad entries from a subclass's getAds map. restore, loadAll
 * and removeAds go straight to the platform. reset clears the platform cache first and then
 * registers every entry again, so the platform is rebuilt from the map.
 */
package app.ads

import com.synerix.android.admob3.processor.data.AdPlatformEnum
import kotlinx.coroutines.flow.Flow

abstract class AdPlatformDelegate(private val adPlatformImpl: AdPlatform) {
    fun getPlatform(): AdPlatform {
        return adPlatformImpl
    }

    fun getPlatformEnum(): AdPlatformEnum {
        return adPlatformImpl.getPlatformEnum()
    }

    abstract fun getAds(): Map<String, AdEntityInfo>

    fun restore() {
        adPlatformImpl.restoreCache()
    }

    suspend fun loadAll() {
        adPlatformImpl.preload()
    }

    suspend fun reset() {
        adPlatformImpl.clearCache()
        restoreEntries()
    }

    fun restoreEntries() {
        // Each entry is added before it is loaded, and only autoPreload entries are loaded. The
        // map keys are ignored, so ids come from the entries themselves.
        for ((key, value) in getAds()) {
            adPlatformImpl.addAd(value)
            if (value.autoPreload) {
                adPlatformImpl.loadAd(value, false)
            }
        }
    }

    fun adFlow(adId: String): Flow<AdInfoVersionWrapper<out InterstitialAd2>> {
        return adPlatformImpl.adFlow(adId)
    }

    fun removeAds(ads: List<String>) {
        adPlatformImpl.removeAds(ads)
    }
}

/*
 * An abstract ad backend that is also an AdListener. Subclasses register ads with addAd, drop them
 * by id with removeAds, and load or preload them. They clear and restore a cache, and expose each
 * ad id's versioned ad through adFlow.
 */
package app.ads

import app.ads.report.AdListener
import com.synerix.android.admob3.processor.data.AdPlatformEnum
import kotlinx.coroutines.flow.Flow

abstract class AdPlatform : AdListener {

    var listener: AdListener? = null

    abstract fun addAd(info: AdEntityInfo)

    abstract fun removeAds(ads: List<String>)

    abstract suspend fun preload()

    abstract fun clearCache()

    abstract fun restoreCache()

    /**
     * AdPlatformDelegate passes false for fromCacheFirst when it loads autoPreload entries.
     */
    abstract fun loadAd(info: AdEntityInfo, fromCacheFirst: Boolean)

    /**
     * Get ad platform type
     */
    abstract fun getPlatformEnum(): AdPlatformEnum

    abstract fun adFlow(adId: String): Flow<AdInfoVersionWrapper<out InterstitialAd2>>
}

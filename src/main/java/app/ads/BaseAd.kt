/*
 * Tracks the loading state and loaded data of one ad, bound to its AdEntityInfo and AdPlatform.
 * Subclasses call onLoadStart, then onLoaded or onLoadFailed. Both of those clear isLoading, and a
 * success also stores the data and the load time. isAvailable then needs non-null data and
 * canShow.
 */
package app.ads

import app.ads.report.CompositeAdListener
import com.synerix.android.basead3.SynerixAd

abstract class BaseAd<T>(private val adInfo: AdEntityInfo, private val adPlatform: AdPlatform) :
    AdContract {
    var data: T? = null
    private var loadedAt = 0L
    var isLoading = false
        private set
    private var cachedTime = 0L

    open fun onLoadStart() {
        isLoading = true
    }

    open fun onLoaded(d: T?) {
        isLoading = false
        // Wall-clock milliseconds from the last success, exposed as loadTime; it stays 0 until the
        // first onLoaded.
        loadedAt = System.currentTimeMillis()
        data = d
    }

    open fun onLoadFailed() {
        isLoading = false
    }

    open fun onRelease() {}

    /**
     * when already loaded
     * whether can show or not
     */
    open fun canShow() = true

    /**
     * ad info
     */
    val info: AdEntityInfo
        get() = adInfo

    /**
     * ad id
     */
    val adId: String
        get() = adInfo.adId

    /**
     * about ad manager info
     */
    val adManager: CompositeAdListener
        get() = SynerixAd.adEventDispatcher

    /**
     * ad platform
     */
    val platform: AdPlatform
        get() = adPlatform

    val loadTime: Long
        get() = loadedAt

    open val expireTime: Long
        get() = cachedTime

    open fun isAvailable(): Boolean {
        // A load that succeeded with null d still leaves the ad unavailable.
        return data != null && canShow()
    }

    open fun isPreloadable(): Boolean {
        return false
    }
}

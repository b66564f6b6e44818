package adcore

import adevent.AdEventDispatcher
import app.ads.AdEntityInfo
import app.ads.report.AdListener
import com.synerix.android.basead3.SynerixAd

/**
 * One ad unit and the ad object last loaded for it.
 */
abstract class Ad<T>(val info: AdEntityInfo, val platform: AdPlatform) {

    val id: String
        get() = info.adId

    val adName: String
        get() = info.adName

    val reporter: AdEventDispatcher
        get() = SynerixAd.adEventDispatcher

    val listener: AdListener
        get() = SynerixAd.adEventDispatcher

    /**
     * Set by onLoaded and cleared by resetState. isReady and isExpired both need it to be
     * non-null.
     */
    var ad: T? = null

    val currentAd: T?
        get() = ad

    /**
     * When the held ad was loaded, 0 while there is none.
     */
    var loadTime: Long = 0L
        private set

    private var finishedAt: Long = 0L

    /**
     * A loaded ad stays usable while fresh; formats that age override it.
     */
    open val isFresh: Boolean
        get() = true

    abstract fun load()

    abstract fun show(): Boolean

    fun isReady(): Boolean = ad != null && isFresh

    fun isExpired(): Boolean = ad != null && !isFresh

    fun loadedAt(): Long = loadTime

    fun resetState() {
        ad = null
        loadTime = 0L
    }

    /**
     * A load started within 5 s of the last one ending waits out the rest.
     */
    fun delayMillis(): Long = (finishedAt + 5000L - System.currentTimeMillis()).coerceAtLeast(0L)

    /**
     * True until 5 s after onLoadFinished. If it finished at 10 000 and it is now 12 000, 3 000 ms
     * are left. With finishedAt still 0 there is no wait.
     */
    fun needsDelay(): Boolean = delayMillis() > 0L

    /**
     * A null value still stamps loadTime, but the success report goes out only for a non-null ad.
     */
    fun onLoaded(value: T?) {
        ad = value
        loadTime = System.currentTimeMillis()
        value?.let { onAdLoaded(it) }
    }

    open fun onAdLoaded(ad: T) {
        listener.onAdLoadSuccess(adName)
    }

    /**
     * resetState leaves finishedAt alone, so the 5 s wait still holds after a failure or a
     * release.
     */
    fun onLoadFailed() {
        resetState()
    }

    fun onLoadFinished() {
        finishedAt = System.currentTimeMillis()
    }

    fun release() {
        resetState()
    }

    fun reload() {
        load()
    }
}

package nativead

import adcore.Ad
import app.ads.AdEntityInfo
import com.google.android.gms.ads.nativead.NativeAd
import com.synerix.android.admob3.loader.NativeAdLoader

/**
 * A native ad: the app's layout shows it, and once it has made an impression it leaves the cache.
 */
class NativeAdWrapper(info: AdEntityInfo, private val loader: NativeAdLoader) :
    Ad<NativeAd>(info, loader.adPlatformImpl) {

    /**
     * When the ad last loaded went into the cache.
     */
    var startTime: Long = 0L
        /**
         * Written only in onAdLoaded.
         */
        private set

    val loadedAt: Long
        get() = loadTime

    override fun load() {
        // Loading goes through the loader with this ad's info.
        loader.load(info)
    }

    /**
     * Native ads are drawn by the app's layout; true when one is ready for it.
     */
    override fun show(): Boolean = isReady()

    override fun onAdLoaded(ad: NativeAd) {
        super.onAdLoaded(ad)
        // Read after super.onAdLoaded has run, so it takes the loadTime that call leaves.
        startTime = loadTime
    }

    /**
     * The ad on screen is not handed out again.
     */
    fun stop() {
        // Only this wrapper's reference is dropped; the rest of its state is kept, unlike cancel.
        ad = null
    }

    fun cancel() {
        resetState()
    }
}

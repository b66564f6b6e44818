/*
 * Wraps a loaded NativeAd for the ad base class and judges it by timestamps. onLoaded clears the
 * paid mark and registers a listener that forwards each paid event, converted, with the mediation
 * adapter name. markPaid records a paid time, which shortens canShow's window after load from 30
 * minutes to 30 seconds. shownTime, set when loading fails, drives isPreloadable's 10-second
 * window.
 */
package ads

import adutil.AdValueConverter
import app.ads.AdInfo
import app.ads.BaseAd
import com.synerix.android.admob3.loader.NativeAdLoader
import com.google.android.gms.ads.nativead.NativeAd

/**
 * @Description: Native 广告广告槽
 */
class NativeAdSlot(info: AdInfo, private val loader: NativeAdLoader) :
    BaseAd<NativeAd>(info, loader.adPlatform) {
    companion object

    private var shownTime: Long = 0
    private var paidEventTime = 0L

    override fun canShow(): Boolean {
        val currentTime = System.currentTimeMillis()
        // Example: an unpaid ad loaded 1,200,000 ms ago is still showable; once marked paid it
        // stops at 30,000 ms.
        return currentTime - loadTime < if (hasPaidEvent()) 30000L else 1800000L
    }

    override fun onLoadFailed() {
        super.onLoadFailed()
        shownTime = System.currentTimeMillis()
    }

    override fun onLoaded(ad: NativeAd) {
        paidEventTime = 0L
        super.onLoaded(ad)
        ad.setOnPaidEventListener { value ->
            adManager.onAdPaidEvent(
                adId,
                data?.responseInfo?.mediationAdapterClassName ?: "",
                AdValueConverter.convert(value)
            )
        }
    }

    private fun hasPaidEvent() = paidEventTime > 0L

    override fun getExpireTime(): Long {
        return 10000L
    }

    override fun isPreloadable(): Boolean {
        return System.currentTimeMillis() - shownTime < getExpireTime()
    }

    fun markPaid() {
        paidEventTime = System.currentTimeMillis()
    }

    fun getTimeSincePaid(): Long {
        return System.currentTimeMillis() - paidEventTime
    }
}

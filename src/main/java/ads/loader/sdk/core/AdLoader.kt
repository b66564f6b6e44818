package ads.loader.sdk.core

import ads.loader.sdk.core.callback.AdLoadCallback
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.synerix.android.appcontext.AppContextHolder

/**
 * Loads interstitials of the older ad API by unit id; a loaded one waits in the cache until it is
 * asked for again.
 */
class AdLoader private constructor() {

    /**
     * Holds at most one ad per unit id, the one from that unit's latest load.
     */
    private val cache = HashMap<String, InterstitialAd>()

    /**
     * The answer goes to the callback set on the returned request, on the main thread.
     */
    fun load(adType: Int, adId: String): Request {
        val request = Request()
        val cached = cache[adId]
        // A cached ad that has not finished loading is not handed out. A fresh load replaces it in
        // the cache below.
        if (cached != null && cached.isLoaded) {
            // Taken out before delivery, so one cached ad goes to one request only.
            cache.remove(adId)
            request.deliver { it.onAdLoadSuccess(adId, cached, true) }
            return request
        }
        val ad = InterstitialAd(AppContextHolder.appContext)
        ad.adUnitId = adId
        ad.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                request.deliver { it.onAdLoadSuccess(adId, ad, false) }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                request.deliver { it.onAdLoadFailed(loadAdError.code, adId, adType) }
            }
        })
        // Cached before loadAd, so a later call for this unit can pick it up once isLoaded.
        cache[adId] = ad
        ad.loadAd(AdRequest.Builder().build())
        return request
    }

    class Request {
        private var callback: AdLoadCallback<InterstitialAd>? = null
        private var answer: ((AdLoadCallback<InterstitialAd>) -> Unit)? = null

        /**
         * If the answer has already come, it runs at once on the new callback.
         */
        fun setCallback(callback: AdLoadCallback<InterstitialAd>) {
            this.callback = callback
            answer?.invoke(callback)
        }

        /**
         * An answer that comes before the callback is set waits for it.
         */
        internal fun deliver(answer: (AdLoadCallback<InterstitialAd>) -> Unit) {
            // Only the latest answer is kept. Whichever of setCallback and deliver comes second
            // runs it.
            this.answer = answer
            callback?.let(answer)
        }
    }

    companion object {
        /**
         * Made on the first getInstance call; Kotlin's lazy is synchronized by default.
         */
        private val loader by lazy { AdLoader() }

        @JvmStatic
        fun getInstance(): AdLoader = loader
    }
}

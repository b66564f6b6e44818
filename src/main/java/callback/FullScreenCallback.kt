/*
 * Keeps isShowing in step with the ad SDK's full-screen callbacks. Each event is forwarded, tagged
 * with adName, to the wrapper's listener.
 */
package callback

import adcore.Ad
import app.ads.report.AdShowErrorInfo
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Tells whether a full screen ad is on screen and reports what happens to it.
 */
open class FullScreenCallback<T>(val adName: String, private val wrapper: Ad<T>) :
    FullScreenContentCallback() {

    /**
     * Changed only by the callbacks below. A failure to show clears it just as a dismiss does.
     */
    var isShowing: Boolean = false
        private set

    override fun onAdShowedFullScreenContent() {
        isShowing = true
        wrapper.listener.onAdDisplayed(adName)
    }

    override fun onAdDismissedFullScreenContent() {
        isShowing = false
        wrapper.listener.onAdDismissed(adName)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        isShowing = false
        // The SDK error's code and message are copied into AdShowErrorInfo.
        wrapper.listener.onAdShowFailed(adName, AdShowErrorInfo(adError.code, adError.message))
    }
}

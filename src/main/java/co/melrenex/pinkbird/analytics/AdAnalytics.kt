package co.melrenex.pinkbird.analytics

import analytics.AnalyticsLogger
import android.os.Bundle

object AdAnalytics {
    /**
     * Logs what became of an interstitial: outcome 0 shown, 1 loaded after the screen left the
     * foreground, 2 failed to load.
     */
    fun reportInterstitialAdOutcome(shown: Boolean, adUnitId: String, outcome: Int) {
        // The event name and keys are what logged data is grouped by; renaming one splits it from
        // earlier reports.
        val bundle = Bundle()
        bundle.putBoolean("shown", shown)
        bundle.putString("ad_unit_id", adUnitId)
        bundle.putInt("outcome", outcome)
        AnalyticsLogger.logEventBundle("Ad_Interstitial_Outcome", bundle)
    }
}

package co.melrenex.pinkbird.analytics

import analytics.AnalyticsLogger
import android.content.Context

object PageAnalytics {
    /** Logs the page the user has stepped on to. */
    fun advancePageStep(context: Context, event: String) {
        // Logs event as the event name, with no parameters.
        AnalyticsLogger.logEventSimple(context, event)
    }
}

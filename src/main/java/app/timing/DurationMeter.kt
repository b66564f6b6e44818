/*
 * Returns a Long from an attempt count and load error info.
 */
package app.timing

import app.ads.report.AdLoadErrorInfo

fun interface DurationMeter {
    fun measure(
        attemptCount: Int,
        errorInfo: AdLoadErrorInfo
    ): Long
}

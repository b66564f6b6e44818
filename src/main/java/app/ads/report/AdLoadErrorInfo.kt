/*
 * Numeric code and message describing a failed ad load.
 */
package app.ads.report

data class AdLoadErrorInfo(
    val code: Int,
    val message: String
)

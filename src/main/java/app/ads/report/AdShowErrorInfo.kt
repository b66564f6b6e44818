/*
 * Numeric code and message describing a failed ad show.
 */
package app.ads.report

data class AdShowErrorInfo(
    val code: Int,
    val message: String
)

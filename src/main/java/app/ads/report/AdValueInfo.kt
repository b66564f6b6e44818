/*
 * Paid-event value: currency code, Double amount and integer precision type.
 */
package app.ads.report

data class AdValueInfo(
    val currencyCode: String,
    val value: Double,
    val precisionType: Int
)

/*
 * Holds an earned reward's type label and its integer amount.
 */
package app.ads.report

data class AdEarnedReward(
    val type: String,
    val amount: Int
)

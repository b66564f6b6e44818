/*
 * Pairs a numeric id with its per-language text variants; @Keep exempts it from code shrinking.
 */
package co.melrenex.pinkbird.chat

import androidx.annotation.Keep

@Keep
data class PbCustomDataItem (
    var id: Int,
    val languages: List<PbMultiLangItem>
)

/*
 * Survey payload: multilingual title variants plus items that each carry their own language
 * variants.
 */
package co.melrenex.pinkbird.chat

import androidx.annotation.Keep

@Keep
data class PbSurveyData (
    val title: List<PbMultiLangItem>,
    val contents: List<PbCustomDataItem>
)

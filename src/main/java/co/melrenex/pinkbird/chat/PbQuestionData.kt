/*
 * Groups multilingual title variants with the question items listed under that title.
 */
package co.melrenex.pinkbird.chat

import androidx.annotation.Keep

@Keep
class PbQuestionData (
    val title: List<PbMultiLangItem>,
    val contents: List<PbQuestionItem>
)

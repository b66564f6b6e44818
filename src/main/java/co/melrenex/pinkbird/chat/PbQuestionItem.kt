/*
 * One question item: an id plus its per-language cover, question and answer entries.
 */
package co.melrenex.pinkbird.chat

import androidx.annotation.Keep

@Keep
data class PbQuestionItem (
    val id: Int,
    val languages: List<PbQuestionItemData>
)

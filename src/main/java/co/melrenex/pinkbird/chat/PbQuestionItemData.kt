/*
 * One language's version of a question, carrying cover, question and answer strings.
 */
package co.melrenex.pinkbird.chat

import androidx.annotation.Keep

@Keep
data class PbQuestionItemData (
    var id: Int,
    val language: String,
    val cover: String,
    val question: String,
    val answer: String
)

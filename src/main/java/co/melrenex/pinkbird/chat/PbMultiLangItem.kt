/*
 * Holds one language's text content for an id; @Keep stops shrinking from renaming its fields.
 */
package co.melrenex.pinkbird.chat

import androidx.annotation.Keep

@Keep
data class PbMultiLangItem (
    var id: Int,
    var language: String,
    var content: String
)

/*
 * Gson model pairing a key, excluded from Gson serialization, with a change string.
 */
package co.melrenex.pinkbird.local.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose

@Keep
data class ChangeRecord(
    @Expose(serialize = false, deserialize = false)
    var key: String,
    var change: String
)

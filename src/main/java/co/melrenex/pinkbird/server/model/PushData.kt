/*
 * Gson-mapped upload batch: a session string plus a mutable queue of ChangeRecords.
 */
package co.melrenex.pinkbird.server.model

import androidx.annotation.Keep
import co.melrenex.pinkbird.local.model.ChangeRecord

@Keep
data class PushData(
    var session: String,
    var queue: MutableList<ChangeRecord>
)

package co.melrenex.pinkbird.local.model

import androidx.annotation.Keep

/**
 * A medal row of the `medal` table; the server sends the same rows in PullData.medals.
 */
@Keep
data class PbMedal(
    var uid: Int,
    var timestamp: Long? = 0L
)

package co.melrenex.pinkbird.local.model

import androidx.annotation.Keep

/**
 * A day of the `log_day` table; date is in seconds like UserRecord.date.
 */
@Keep
data class LogDayBean(
    var date: Long
)

/*
 * Reminder time defaulting to 08:00, with day "*".
 */
package co.melrenex.pinkbird.local.model

import androidx.annotation.Keep

@Keep
data class RemindTime(
    var min:Int = 0,
    var hour:Int = 8,
    var day:String = "*"
)

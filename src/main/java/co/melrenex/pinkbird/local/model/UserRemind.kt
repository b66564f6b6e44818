/*
 * Holds one reminder's data: an on/off flag, title, content, time text, timestamp and a required
 * uid, with all but the uid nullable.
 */
package co.melrenex.pinkbird.local.model

import androidx.annotation.Keep

@Keep
data class UserRemind(var enable: Boolean?,
                      var title: String?,
                      var content: String?,
                      var time: String?,
                      var timestamp: Long?,
                      var uid: Int)

/*
 * Gson-mapped container for a profile and lists of medals, alerts and records, where each read of
 * records first passes every record to DateUtil.normalize.
 */
package co.melrenex.pinkbird.server.model

import androidx.annotation.Keep
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.UserRemind
import app.date.DateUtil
import co.melrenex.pinkbird.local.model.PbMedal

@Keep
open class PullData {

    var profile: UserProfile? = null

    var medals: List<PbMedal>? = null

    var alerts: List<UserRemind>? = null

    var records: List<UserRecord>? = null
        get() {
            // A null or empty list is returned as is; otherwise normalization runs again on every
            // get, not once.
            if (!field.isNullOrEmpty()) {
                field!!.forEach { DateUtil.normalize(it) }
            }
            return field
        }


}

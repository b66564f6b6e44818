/*
 * Holds a user's profile settings as a Gson-mapped data class, where auto_end maps to the JSON key
 * "autoEnd". Zone stores the default time zone's raw offset in seconds, so UTC+8 gives 28800000 /
 * 1000 = 28800.
 */
package co.melrenex.pinkbird.local.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Calendar

@Keep
data class UserProfile constructor(
    @Expose(serialize = false, deserialize = false) val uid: Int = 1,
    var lop: Int? = 5,
    var loc: Int? = 28,
    @SerializedName("autoEnd") var auto_end: Boolean? = true,
    var zone: Int? = Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000,
    var step: Int? = 0,
    var icon: String?,
    var nickname: String? = "",
    var birth: Long? = 0,
    var height: Int? = 0,
    var email: String? = "",
    var phone: String? = "",
    var token: String? = "",
    var timestamp: Long? = 0,
    var editVisibility: Int? = 0b011111111111,
) {
    /**
     * Icon has no default, so this no-argument constructor supplies an empty one, letting Gson
     * construct the object with every other default in place.
     */
    constructor() : this(zone = Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000, icon = "")
}

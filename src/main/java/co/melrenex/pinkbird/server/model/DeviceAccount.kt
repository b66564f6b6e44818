/*
 * Gson-mapped account entry; the JSON key bind_type fills bindType.
 */
package co.melrenex.pinkbird.server.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeviceAccount(
    var account: String?,
    @SerializedName("bind_type")
    var bindType: Int
)

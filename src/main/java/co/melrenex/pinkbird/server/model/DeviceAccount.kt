package co.melrenex.pinkbird.server.model

import androidx.annotation.Keep
import r6.c_2

/**
 * Payload pairing an account string with its bind type; account may be null.
 */
@Keep
data class DeviceAccount(
    var account: String?,
    @c_2("bind_type")
    var bindType: Int
)

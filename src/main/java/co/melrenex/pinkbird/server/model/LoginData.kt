/*
 * Gson-mapped pair of a numeric id and a login token.
 */
package co.melrenex.pinkbird.server.model

import androidx.annotation.Keep

@Keep
data class LoginData(
    var id: Int,
    var loginToken: String
)

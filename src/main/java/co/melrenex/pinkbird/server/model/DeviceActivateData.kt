/*
 * Gson-mapped token holder that serves its identity id, access token and aws_token through
 * ILoginIdentity; snake_case JSON keys map to the camelCase fields.
 */
package co.melrenex.pinkbird.server.model

import androidx.annotation.Keep
import co.melrenex.pinkbird.net.response.ILoginIdentity
import com.google.gson.annotations.SerializedName

@Keep
data class DeviceActivateData(
    @SerializedName("identity_id") var identityId: String,
    @SerializedName("access_token") var accessToken: String,
    var aws_token: String
) : ILoginIdentity {
    override fun getAwsToken() = aws_token

    override fun getUserAccessToken() = accessToken

    override fun getUserIdentityId() = identityId
}

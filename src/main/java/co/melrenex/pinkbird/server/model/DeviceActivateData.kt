package co.melrenex.pinkbird.server.model

import androidx.annotation.Keep
import co.melrenex.pinkbird.net.response.ILoginIdentity
import r6.c_2

/**
 * Activation result exposed through ILoginIdentity; aws_token keeps its wire name without an
 * annotation.
 */
@Keep
data class DeviceActivateData(
    @c_2("identity_id") var identityId: String,
    @c_2("access_token") var accessToken: String,
    var aws_token: String
) : ILoginIdentity {
    override fun getAwsToken() = aws_token

    override fun getUserAccessToken() = accessToken

    override fun getUserIdentityId() = identityId
}

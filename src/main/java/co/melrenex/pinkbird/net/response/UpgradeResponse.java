/*
 * Gives an upgrade answer the same identity accessors as LinkResponse. Each accessor returns null
 * when data is absent rather than throwing.
 */
package co.melrenex.pinkbird.net.response;

import co.melrenex.pinkbird.server.model.DeviceActivateData;

/**
 * Carries a new identity, read straight from the response as an ILoginIdentity.
 */
public class UpgradeResponse extends BaseResponse implements ILoginIdentity {
    private DeviceActivateData data;

    public DeviceActivateData getData() {
        return data;
    }

    @Override
    public String getUserIdentityId() {
        return data == null ? null : data.getUserIdentityId();
    }

    @Override
    public String getAwsToken() {
        return data == null ? null : data.getAwsToken();
    }

    @Override
    public String getUserAccessToken() {
        return data == null ? null : data.getUserAccessToken();
    }
}

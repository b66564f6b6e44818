/*
 * Activation answer whose data holds a DeviceActivateData, reachable by the field or the getter.
 */
package co.melrenex.pinkbird.net.response;

import co.melrenex.pinkbird.server.model.DeviceActivateData;

public class ActivateResponse extends BaseResponse {
    public DeviceActivateData data;

    public DeviceActivateData getData() {
        return data;
    }
}

/*
 * Answer holding a list of DeviceAccount entries in data, alongside the common code and msg.
 */
package co.melrenex.pinkbird.net.response;

import co.melrenex.pinkbird.server.model.DeviceAccount;

import java.util.ArrayList;

public class DeviceAccountsResponse extends BaseResponse {
    private ArrayList<DeviceAccount> data;

    public ArrayList<DeviceAccount> getData() {
        return data;
    }
}

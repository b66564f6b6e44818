package co.melrenex.pinkbird.net;

import app.api.ApiClient;

import co.melrenex.pinkbird.net.response.DeviceAccountsResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Server calls named by user and device rather than by this device's own ids.
 */
public class NetClient {
    private static NetClient instance;

    /**
     * Built on first call. The method is synchronized, so two threads cannot each create an
     * instance.
     */
    public static synchronized NetClient getInstance() {
        if (instance == null) {
            instance = new NetClient();
        }
        return instance;
    }

    /**
     * The accounts bound on deviceId, as an unexecuted call, like ApiClient.activate.
     */
    public Call<DeviceAccountsResponse> getDeviceAccounts(String userId, String deviceId) {
        Map<String, Object> requestData = new HashMap<>();
        // deviceId is sent under "uuid" and userId under "user_id".
        requestData.put("uuid", deviceId);
        requestData.put("user_id", userId);
        ApiClient client = ApiClient.getInstance();
        // The call is returned unexecuted, so the caller picks execute or enqueue, e.g. with a
        // PkApiCallback.
        return client.getApiService().deviceAccounts(client.toRequestBody(requestData));
    }
}

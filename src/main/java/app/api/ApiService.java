/*
 * Declares the app server's endpoints as Retrofit calls. Every call except serverConfig is a POST
 * whose body the caller builds as a RequestBody, and each answer is parsed into the response type
 * named. Nothing is sent until the returned Call is executed or enqueued. Paths have no leading
 * slash; one would replace the base URL's path instead of extending it.
 */
package app.api;

import co.melrenex.pinkbird.bean.ServerConfBean;
import co.melrenex.pinkbird.net.response.ActivateResponse;
import co.melrenex.pinkbird.net.response.BaseResponse;
import co.melrenex.pinkbird.net.response.DeleteResponse;
import co.melrenex.pinkbird.net.response.DeviceAccountsResponse;
import co.melrenex.pinkbird.net.response.LinkCheckResponse;
import co.melrenex.pinkbird.net.response.LinkResponse;
import co.melrenex.pinkbird.net.response.PredictBean;
import co.melrenex.pinkbird.net.response.PullResponse;
import co.melrenex.pinkbird.net.response.PushResponse;
import co.melrenex.pinkbird.net.response.RefreshTokenResponse;
import co.melrenex.pinkbird.net.response.ResetResponse;
import co.melrenex.pinkbird.net.response.UpgradeResponse;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The app's server calls; every path is relative to ApiClient's base URL.
 */
public interface ApiService {
    @POST("sync/pull")
    Call<PullResponse> pull(@Body RequestBody body);

    @POST("sync/push")
    Call<PushResponse> push(@Body RequestBody body);

    /**
     * upgrade and upgradeSync share UpgradeResponse and differ only in path.
     */
    @POST("user/upgrade")
    Call<UpgradeResponse> upgrade(@Body RequestBody body);

    @POST("user/upgrade/sync")
    Call<UpgradeResponse> upgradeSync(@Body RequestBody body);

    @POST("device/activate")
    Call<ActivateResponse> activate(@Body RequestBody body);

    /**
     * activateDefault answers with the same ActivateResponse as activate.
     */
    @POST("device/activate/default")
    Call<ActivateResponse> activateDefault(@Body RequestBody body);

    @POST("token/refresh")
    Call<RefreshTokenResponse> refreshToken(@Body RequestBody body);

    @POST("user/password/reset")
    Call<ResetResponse> resetPassword(@Body RequestBody body);

    @POST("user/delete")
    Call<DeleteResponse> deleteAccount(@Body RequestBody body);

    /**
     * bind gets only the plain BaseResponse back.
     */
    @POST("user/bind")
    Call<BaseResponse> bind(@Body RequestBody body);

    @POST("device/accounts")
    Call<DeviceAccountsResponse> deviceAccounts(@Body RequestBody body);

    @POST("user/link")
    Call<LinkResponse> link(@Body RequestBody body);

    /**
     * checkLink takes its own LinkCheckResponse, separate from link's LinkResponse.
     */
    @POST("user/link/check")
    Call<LinkCheckResponse> checkLink(@Body RequestBody body);

    /**
     * Login-and-bind answers with ActivateResponse, the same type as the device activation calls.
     */
    @POST("user/login_bind")
    Call<ActivateResponse> loginAndBind(@Body RequestBody body);

    @POST("predict")
    Call<PredictBean> predict(@Body RequestBody body);

    /**
     * The only GET, and the only call without a body.
     */
    @GET("server/config")
    Call<ServerConfBean> serverConfig();
}

/*
 * Wraps a Retrofit service built on one OkHttp client as a lazily created singleton, turning each
 * call's parameters into a JSON body through toRequestBody. Most public methods enqueue the call
 * with a PkApiCallback around the caller's callback, while activate, refreshToken and pushData
 * hand back or run calls synchronously. Every request passes through three interceptors in the
 * order added: TokenRefreshInterceptor reads each response's code and, for some codes, signs in
 * again or refreshes the token before retrying the request; AuthHeaderInterceptor adds the stored
 * bearer token; UserAgentInterceptor adds a client header. Prediction results go out through the
 * shared static predictResult LiveData rather than a callback.
 */
package app.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.bean.PushBean;
import co.melrenex.pinkbird.bean.ServerConfBean;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.local.model.UserRemind;
import co.melrenex.pinkbird.net.response.ActivateResponse;
import co.melrenex.pinkbird.net.response.ApiCallback;
import co.melrenex.pinkbird.net.response.BaseResponse;
import co.melrenex.pinkbird.net.response.DeleteResponse;
import co.melrenex.pinkbird.net.response.DeviceAccountsResponse;
import co.melrenex.pinkbird.net.response.LinkCheckResponse;
import co.melrenex.pinkbird.net.response.LinkResponse;
import co.melrenex.pinkbird.net.response.PkApiCallback;
import co.melrenex.pinkbird.net.response.PredictBean;
import co.melrenex.pinkbird.net.response.PullResponse;
import co.melrenex.pinkbird.net.response.PushResponse;
import co.melrenex.pinkbird.net.response.RefreshTokenResponse;
import co.melrenex.pinkbird.net.response.ResetResponse;
import co.melrenex.pinkbird.net.response.UpgradeResponse;
import co.melrenex.pinkbird.room.AppDatabase;

import okio.Buffer;
import okio.BufferedSource;

import app.util.AccountBindManager;
import app.util.AppExecutors;
import app.util.AppHelper;
import app.util.AppPrefs;
import app.util.DemoDataSource;
import app.util.PurchaseCheck;

import retrofit2.Call;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApiClient {
    private final static MediaType JSON_MEDIA_TYPE = MediaType.get("application/json;charset=UTF-8");
    /**
     * Read once when the class loads, so the URL can be overridden only by setting the system
     * property before first use; Retrofit needs a base URL that ends in a slash.
     */
    private static String BASE_URL = System.getProperty("pinkbird.api.url", "https://api.example/");
    private static ApiClient instance;
    private ApiService apiService;
    private OkHttpClient httpClient;
    /**
     * Shared by every observer; predict fills it from the server, or from demo data when the
     * purchase check fails, using postValue so any thread may write it.
     */
    public static MutableLiveData<PredictBean> predictResult = new MutableLiveData<>();
    private Context context;

    private ApiClient() {
        init();
    }

    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS);

        // OkHttp runs application interceptors in the order added, so TokenRefreshInterceptor
        // wraps the others and its retries pass again through the auth and user-agent steps and
        // any extra interceptors supplied by App.
        builder.addInterceptor(new TokenRefreshInterceptor());
        builder.addInterceptor(new AuthHeaderInterceptor());
        builder.addInterceptor(new UserAgentInterceptor());

        List<Interceptor> extraItems = App.instance.getExtraItems();
        if (extraItems != null && extraItems.size() > 0) {
            for (Interceptor item : extraItems) {
                builder.addInterceptor(item);
            }
        }

        httpClient = builder.build();
        return builder.build();
    }

    /**
     * The first call builds the client and service, reading App.context and App.instance, so both
     * must be set before this is reached.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }


    /**
     * Only the stored values change; the next request reads the token again from AppPrefs when
     * AuthHeaderInterceptor adds the header.
     */
    public static void clearSession() {
        AppPrefs.setToken("");
        AppPrefs.setSessionInfo("");
    }

    private void init() {
        context = App.context;
        httpClient = createHttpClient();
        initHook();
        initService();
    }
    private void initHook() {
    }


    /**
     * Uses the Gson instance from AppHelper, so request bodies built by toRequestBody and parsed
     * responses follow the same naming and type rules.
     */
    private void initService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(AppHelper.getGson()))
                .client(httpClient)
                .build();
        apiService = retrofit.create(ApiService.class);
    }


    /**
     * 拉取数据
     */
    public void pullData(ApiCallback<PullResponse> callback) {
        // Gson writes an empty map as the JSON object {}, so the server tells the user apart only
        // by the Authorization header.
        Map<String, Object> map = new HashMap<>();
        RequestBody body = toRequestBody(map);
        Call<PullResponse> call = apiService.pull(body);
        call.enqueue(new PkApiCallback<>(callback));
    }

    /**
     * Runs on the calling thread and throws IOException on network failure, so it must be called
     * off the Android main thread; the body is the bean's own JSON rather than a Gson result.
     */
    public retrofit2.Response<PushResponse> pushData(PushBean bean) throws IOException {
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, bean.getJson());
        Call<PushResponse> call = apiService.push(body);
        retrofit2.Response<PushResponse> response = call.execute();
        return response;
    }

    public void checkUpgrade(ApiCallback<UpgradeResponse> callback) {
        RequestBody requestBody = toRequestBody(new HashMap<>());
        Call<UpgradeResponse> call = apiService.upgrade(requestBody);
        call.enqueue(new PkApiCallback<>(callback));
    }

    /**
     * The call goes out on OkHttp's thread pool, and the callback is wrapped in PkApiCallback like
     * every other async method here.
     */
    public void activateAsync(boolean includeUserData, ApiCallback<ActivateResponse> callback) {
        Call<ActivateResponse> call = activate(includeUserData);
        call.enqueue(new PkApiCallback<>(callback));
    }

    /**
     * Returns the call without running it, so TokenRefreshInterceptor can execute it inline while
     * handling an expired session.
     */
    public Call<ActivateResponse> activate(boolean includeUserData) {
        Map<String, String> requestData = new HashMap<>();
        requestData.put("uuid", AppHelper.getAndroidId(context));
        requestData.put("os_name", "Android");
        requestData.put("os_ver", Build.VERSION.RELEASE);
        requestData.put("os_lang", Locale.getDefault().toString());
        requestData.put("dev_model", Build.MODEL);
        requestData.put("dev_manufacturer", Build.MANUFACTURER);
        requestData.put("app_ver_code", "" + AppHelper.getVersionCode(context));
        requestData.put("app_ver_name", AppHelper.getVersionName(context));
        requestData.put("app_dist_channel", "google_play");
        requestData.put("country", AppHelper.getCountryCode(context));
        RequestBody requestBody = toRequestBody(requestData);
        Call<ActivateResponse> activate;
        // The flag only picks the endpoint; activate and activateDefault are sent the same body of
        // device fields.
        if (includeUserData) {
            activate = apiService.activate(requestBody);
        } else {
            activate = apiService.activateDefault(requestBody);
        }
        return activate;

    }

    /**
     * The body is empty, so the token being refreshed reaches the server only through the
     * Authorization header added by the interceptors.
     */
    public Call<RefreshTokenResponse> refreshToken() {
        RequestBody requestBody = toRequestBody(new HashMap<>());
        return apiService.refreshToken(requestBody);

    }

    /**
     * Both values are sent as given; null or empty strings are not checked here.
     */
    public void resetPassword(String resetCode, String newPwd, ApiCallback<ResetResponse> callback) {
        Map<String, String> requestData = new HashMap<>();
        requestData.put("code", resetCode);
        requestData.put("password", newPwd);
        RequestBody requestBody = toRequestBody(requestData);
        Call<ResetResponse> call = apiService.resetPassword(requestBody);
        call.enqueue(new PkApiCallback<>(callback));
    }

    public void deleteAccount(ApiCallback<DeleteResponse> callback) {
        Call<DeleteResponse> call = apiService.deleteAccount(toRequestBody(new HashMap<>()));
        call.enqueue(new PkApiCallback<>(callback));
    }

    /**
     * The code argument is sent under the key pid.
     */
    public void bindAccount(int bindType, String code, ApiCallback<BaseResponse> callback) {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("bind_type", bindType);
        requestData.put("pid", code);
        Call<BaseResponse> call = apiService.bind(toRequestBody(requestData));
        call.enqueue(new PkApiCallback<>(callback));
    }

    /**
     * Uses App.context directly rather than the context field, which holds the same object once
     * init has run.
     */
    public void fetchDeviceAccounts(ApiCallback<DeviceAccountsResponse> callback) {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("uuid", AppHelper.getAndroidId(App.context));
        RequestBody requestBody = toRequestBody(requestData);
        Call<DeviceAccountsResponse> call = apiService.deviceAccounts(requestBody);
        call.enqueue(new PkApiCallback<>(callback));
    }

    /**
     * Builds the same device fields that activate sends; buildUpgradeRequest nests this map under
     * device.
     */
    public Map<String, String> deviceInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", AppHelper.getAndroidId(context));
        map.put("os_name", "Android");
        map.put("os_ver", Build.VERSION.RELEASE);
        map.put("os_lang", Locale.getDefault().toString());
        map.put("dev_model", Build.MODEL);
        map.put("dev_manufacturer", Build.MANUFACTURER);
        map.put("app_ver_code", "" + AppHelper.getVersionCode(context));
        map.put("app_ver_name", AppHelper.getVersionName(context));
        map.put("app_dist_channel", "google_play");
        map.put("country", AppHelper.getCountryCode(context));
        return map;
    }

    /**
     * Maps become JSON objects and Integer values become JSON numbers, so bind_type is sent as a
     * number, not a string.
     */
    public RequestBody toRequestBody(Object requestData) {
        String json = AppHelper.getGson().toJson(requestData);

        return RequestBody.create(JSON_MEDIA_TYPE, json);
    }

    /**
     * header() replaces any existing Authorization and Accept values, so a retried request carries
     * only the newest token.
     */
    private Request addAuthHeader(Request request) {
        Request.Builder builder = request.newBuilder();
        builder.header("Authorization", "Bearer " + AppPrefs.getToken());
        builder.header("Accept", "*/*");
        return builder.build();
    }


    public void linkAccount(int bindType, String uuid, String pid, String token, String bindName, ApiCallback<LinkResponse> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("bind_type", bindType);
        map.put("pid", pid);
        map.put("token", token);
        map.put("uuid", uuid);
        // TextUtils.isEmpty is true for null as well, so bind_name is left out in both cases.
        if (!TextUtils.isEmpty(bindName)) {
            map.put("bind_name", bindName);
        }
        RequestBody requestBody = toRequestBody(map);
        Call<LinkResponse> call = apiService.link(requestBody);
        call.enqueue(new PkApiCallback<>(callback));
    }

    /**
     * The token argument is sent under pid, the key linkAccount uses for its pid argument.
     */
    public void checkLink(int bindType, String token, ApiCallback<LinkCheckResponse> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("bind_type", bindType);
        map.put("pid", token);
        RequestBody requestBody = toRequestBody(map);
        Call<LinkCheckResponse> call = apiService.checkLink(requestBody);
        call.enqueue(new PkApiCallback<>(callback));
    }

    public void loginAndBind(int bindType, String uuid, String pid, String loginToken, String bindName, ApiCallback<ActivateResponse> callback) {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("pid", pid);
        requestData.put("bind_type", bindType);
        requestData.put("login_token", loginToken);
        requestData.put("uuid", uuid);
        if (!TextUtils.isEmpty(bindName)) {
            requestData.put("bind_name", bindName);
        }
        RequestBody requestBody = toRequestBody(requestData);
        Call<ActivateResponse> call = apiService.loginAndBind(requestBody);
        call.enqueue(new PkApiCallback<>(callback));
    }

    /**
     * A negative index means the value is unknown and its key is left out, so for example (-1, 3,
     * 28, 5) sends only afterPeriodDaysIndex=3, lop=28 and loc=5.
     */
    public void predict(int inPeriodIndex, int afterPeriodIndex, int lop, int loc) {

        // Without a verified purchase no request is made and demo data is posted instead, loaded
        // on the IO executor off the caller's thread.
        boolean b = PurchaseCheck.INSTANCE.verifyPurchase();
        if (!b) {
            AppExecutors.getInstance().getIoExecutor().execute(() -> loadDefaultPrediction());
            return;
        }

        Map<String, Object> data = new HashMap<>();
        if (inPeriodIndex >= 0) {
            data.put("inPeriodDaysIndex", inPeriodIndex);
        }
        if (afterPeriodIndex >= 0) {
            data.put("afterPeriodDaysIndex", afterPeriodIndex);
        }
        data.put("lop", lop);
        data.put("loc", loc);

        Call<PredictBean> call = apiService.predict(toRequestBody(data));


        // Only success posts a value; on an error code or a network failure predictResult keeps
        // whatever it held before.
        call.enqueue(new PkApiCallback<>(new ApiCallback<PredictBean>() {
            @Override
            public void onSuccess(PredictBean data) {
                predictResult.postValue(data);
            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onFailure() {

            }
        }));

    }

    /**
     * Static because it touches only the static LiveData and the demo source.
     */
    private static void loadDefaultPrediction() {
        final PredictBean defaultRes = DemoDataSource.INSTANCE.loadDemoPredict();
        predictResult.postValue(defaultRes);
    }

    private class TokenRefreshInterceptor implements Interceptor {
        private final Charset UTF8 = Charset.forName("UTF-8");

        /**
         * Requests marked as gzip-encoded are retried unchanged; others get the Authorization
         * header again with the token now in AppPrefs.
         */
        private Request refreshRequest(Request request) throws IOException {
            String contentEncoding = request.headers().get("Content-Encoding");
            if (TextUtils.equals(contentEncoding, "gzip")) {
                return request;
            } else {
                return addAuthHeader(request);
            }

        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The request is sent first and the response inspected afterwards, so
            // re-authentication happens only after the server rejects a call.
            Response originalResponse = chain.proceed(request);


            String url = request.url().toString();
            // Responses from URLs ending in ping are passed through unread.
            if (url.endsWith("ping")) {
                return originalResponse;
            }

            ResponseBody responseBody = originalResponse.body();
            BufferedSource source = responseBody.source();
            Buffer buffer = source.getBuffer();
            // Loads the whole body into the source's buffer, and the clone below reads a copy, so
            // the original body can still be read by Retrofit if this response is returned.
            source.request(Long.MAX_VALUE);
            MediaType contentType = responseBody.contentType();
            Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
            String responseString = buffer.clone().readString(charset);
            Log.d("pinkBird::", "TokenRefreshInterceptor.intercept() called with: responseLength = [" + responseString.length() + "]");
            boolean bodyClosed = false;
            try {
                BaseResponse response = AppHelper.getGson().fromJson(responseString, BaseResponse.class);
                // Gson returns null for an empty body; a body that is not JSON throws and lands in
                // the catch, where the original response is returned.
                if (response == null) {
                    return originalResponse;
                }
                // Re-authenticate according to the server's code, then retry the original request
                if (response.getCode() == 2018 || response.getCode() == 2020) {
                    // Codes 2018 and 2020 trigger a fresh activation; the nested call goes through
                    // this same client and interceptor chain, and the new identity is saved before
                    // the retry.
                    retrofit2.Response<ActivateResponse> res = activate(false).execute();
                    ActivateResponse activateResponse = res.body();
                    if (activateResponse != null && activateResponse.getData() != null) {
                        AccountBindManager.saveLoginIdentity(activateResponse.getData(), AppPrefs.getLoginType(), AppPrefs.getLoginId());
                        AccountBindManager.signInWithAws(activateResponse.getData());

                        // Set before closing, because once the original body is closed it can no
                        // longer be returned, and any later exception must be thrown instead.
                        bodyClosed = true;
                        originalResponse.body().close();
                        Request newRequest = refreshRequest(request);
                        return chain.proceed(newRequest);
                    }
                } else if (response.getCode() == 2019) {
                    // Code 2019 means the token alone is refreshed; for example a reply whose data
                    // is abc stores abc, and the retry carries Bearer abc.
                    retrofit2.Response<RefreshTokenResponse> res = refreshToken().execute();
                    RefreshTokenResponse body = res.body();
                    if (body != null && !TextUtils.isEmpty(body.getData())) {
                        AppPrefs.setToken(body.getData());
                        bodyClosed = true;
                        originalResponse.body().close();
                        return chain.proceed(refreshRequest(request));
                    }
                } else if (response.getCode() == 2010) {
                    // Code 2010 uploads device data and local user data, then saves the returned
                    // identity and retries; with no data in the reply the original response is
                    // returned.
                    retrofit2.Response<UpgradeResponse> res = buildUpgradeRequest().execute();
                    UpgradeResponse body = res.body();
                    if (body == null || body.getData() == null) {
                        return originalResponse;
                    }

                    AccountBindManager.saveLoginIdentity(body, AppPrefs.getLoginType(), AppPrefs.getLoginId());
                    AccountBindManager.signInWithAws(body);
                    bodyClosed = true;
                    originalResponse.body().close();
                    return chain.proceed(refreshRequest(request));

                }
            } catch (Exception e) {
                // Failures before the body is closed are ignored and the original response is
                // returned; after it is closed they are rethrown as IOException, the only checked
                // exception an OkHttp interceptor may throw.
                if (bodyClosed) {
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                }
            }
            return originalResponse;
        }
    }

    /**
     * Reads the profile, records and reminders straight from Room on the calling thread, which is
     * OkHttp's thread when called from the interceptor.
     */
    private Call<UpgradeResponse> buildUpgradeRequest() {
        Map<String, Object> requestData = new HashMap<>();
        Map<String, String> deviceInfo = deviceInfo();
        requestData.put("device", deviceInfo);

        // Each part is added only when present, and records only when not empty, so an empty
        // database still sends the device map.
        UserProfile userProfile = AppDatabase.Companion.getInstance(App.context).profileDao().get();
        if (userProfile != null) {
            requestData.put("profile", userProfile);
        }
        List<UserRecord> records = AppDatabase.Companion.getInstance(App.context).recordsDao().get();
        if (records != null && !records.isEmpty()) {
            requestData.put("records", records);
        }
        List<UserRemind> reminds = AppDatabase.Companion.getInstance(App.context).remindsDao().get();
        if (reminds != null && !reminds.isEmpty()) {
            requestData.put("alerts", reminds);
        }

        RequestBody requestBody = toRequestBody(requestData);

        return apiService.upgradeSync(requestBody);
    }

    /**
     * Only requests with a body get the token; a body with any Content-Encoding header goes
     * through unchanged, matching the gzip check in refreshRequest.
     */
    private class AuthHeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            RequestBody requestBody = request.body();
            if (null != requestBody) {
                if (request.header("Content-Encoding") != null) {

                    return chain.proceed(request);
                }
                return chain.proceed(addAuthHeader(request));
            } else {
                return chain.proceed(request);
            }
        }
    }

    private class UserAgentInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // addHeader appends rather than replaces, so a request that already has this header
            // ends up with two values.
            Request request = chain.request()
                    .newBuilder().addHeader("X-User-Agent", "Pinkbird/1.22.0(Android)").build();
            return chain.proceed(request);
        }
    }

    /**
     * The service method takes no body, so AuthHeaderInterceptor adds no token to this request.
     */
    public void fetchServerConfig(ApiCallback<ServerConfBean> callback) {
        Call<ServerConfBean> call = apiService.serverConfig();
        call.enqueue(new PkApiCallback<>(callback));
    }

    /**
     * Calls made through the returned service still use this client, so they get the same headers
     * and token-refresh handling.
     */
    public ApiService getApiService() {
        return apiService;
    }
}

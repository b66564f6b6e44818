/*
 * Wraps an ApiCallback as a Retrofit Callback. Every answer or failure is posted to the main
 * thread, sorted into onSuccess, onError or onFailure, and followed by onComplete.
 */
package co.melrenex.pinkbird.net.response;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a Retrofit answer to an ApiCallback on the main thread, sorting it by the body's code.
 */
public class PkApiCallback<T> implements Callback<T> {
    private final ApiCallback<T> callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PkApiCallback(ApiCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        handler.post(() -> {
            T body = response.body();
            // A non-2xx status or a missing body reports the HTTP code and message. A BaseResponse
            // body with a code other than 200 reports its own code and msg. Any other body counts
            // as success, including one that is not a BaseResponse.
            if (!response.isSuccessful() || body == null) {
                callback.onError(response.code(), response.message());
            } else if (body instanceof BaseResponse && ((BaseResponse) body).getCode() != 200) {
                callback.onError(((BaseResponse) body).getCode(), ((BaseResponse) body).getMsg());
            } else {
                callback.onSuccess(body);
            }
            callback.onComplete();
        });
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        handler.post(() -> {
            callback.onFailure();
            callback.onComplete();
        });
    }
}

package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for Firebase Performance's OkHttp wrapper (firebase-perf is not served for this build):
 * runs the call; nothing is measured.
 */
public class FirebasePerfOkHttpClient {
    /**
     * Runs the call untimed; Firebase Performance would record a network trace for it.
     */
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}

/*
 * Builds the Retrofit client for the purchase backend. Responses are cached on disk, up to 1 MiB,
 * in the purchase_http folder of the app cache directory. CacheResponseInterceptor is set as a
 * network interceptor, so it sees only responses that actually come from the server.
 */
package api

import com.google.gson.Gson
import com.synerix.android.purchase.PurchaseAgent
import com.synerix.android.purchase.cache.CacheResponseInterceptor
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

object PurchaseApiClient {

    /**
     * The system property pinkbird.purchase.url points the client at another server (tests, the
     * local run).
     */
    private const val BASE_URL = "https://api.example/purchase/"

    fun create(): EntitlementApi {
        // The interceptor reads the user id on each request, so a change of purchase user takes
        // effect without rebuilding the client.
        val client = OkHttpClient.Builder()
            .cache(Cache(File(PurchaseAgent.application.cacheDir, "purchase_http"), 1024L * 1024L))
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("X-User-Id", PurchaseAgent.userIdManager.userId)
                        .build()
                )
            }
            .addNetworkInterceptor(CacheResponseInterceptor())
            .build()
        // Retrofit rejects a base URL that does not end in "/", and that includes one given by the
        // property.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("pinkbird.purchase.url") ?: BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(EntitlementApi::class.java)
    }
}

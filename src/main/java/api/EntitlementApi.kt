package api

import com.synerix.android.purchase.data.AliasBean
import com.synerix.android.purchase.data.EntitlementsData
import com.synerix.android.purchase.data.ProductsData
import com.synerix.android.purchase.data.ReceiptData
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The purchase backend: products, receipt checks, entitlements and the user alias. Every request
 * carries the purchase user id in the X-User-Id header (PurchaseApiClient).
 */
interface EntitlementApi {

    /**
     * app_id and platform are sent as query parameters.
     */
    @GET("products")
    fun getProducts(@Query("app_id") appId: String, @Query("platform") platform: String): Call<ProductsData>

    @POST("users/{user_id}/receipts")
    fun postReceipt(@Path("user_id") userId: String, @Body receipt: Map<String, @JvmSuppressWildcards Any?>): Call<ReceiptData>

    /**
     * A cacheControl of only-if-cached answers from the copy CacheResponseInterceptor let the
     * cache keep.
     */
    @GET("users/{user_id}/entitlements")
    fun getEntitlements(@Path("user_id") userId: String, @Header("Cache-Control") cacheControl: String?): Call<EntitlementsData>

    /**
     * Binds the current purchase user id to the account id in the body.
     */
    @POST("alias")
    fun alias(@Body body: RequestBody): Call<AliasBean?>
}

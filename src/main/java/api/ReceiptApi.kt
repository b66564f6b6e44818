/*
 * Builds the purchase backend's receipt upload and entitlement read for the current purchase user.
 */
package api

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.synerix.android.purchase.PurchaseAgent
import com.synerix.android.purchase.data.EntitlementsData
import com.synerix.android.purchase.data.ReceiptData
import com.synerix.android.purchase.network.executeSync
import okhttp3.CacheControl
import retrofit2.Call

object ReceiptApi {

    fun requestReceipt(
        api: EntitlementApi,
        purchase: Purchase,
        skuDetails: SkuDetails?,
        isRestored: Boolean
    ): Call<ReceiptData> {
        // Only the purchase's first product id is sent. When skuDetails is null, the type and
        // price fields carry null.
        val receipt = hashMapOf<String, Any?>(
            "product_id" to purchase.skus[0],
            "purchase_token" to purchase.purchaseToken,
            "order_id" to purchase.orderId,
            "package_name" to purchase.packageName,
            "product_type" to skuDetails?.type,
            "price_amount_micros" to skuDetails?.priceAmountMicros,
            "price_currency_code" to skuDetails?.priceCurrencyCode,
            "is_restore" to isRestored
        )
        // The Call is returned unexecuted, so the caller chooses whether to block or enqueue it.
        return api.postReceipt(PurchaseAgent.userIdManager.userId, receipt)
    }

    /**
     * Blocking; fromCache answers from the last stored entitlements without going to the server.
     */
    fun fetchEntitlements(api: EntitlementApi, fromCache: Boolean): EntitlementsData? {
        // FORCE_CACHE sends only-if-cached with an unlimited max-stale. If no copy is stored,
        // OkHttp answers with a 504 instead of using the network. A null value makes Retrofit
        // leave the header out.
        val cacheControl = if (fromCache) CacheControl.FORCE_CACHE.toString() else null
        return api.getEntitlements(PurchaseAgent.userIdManager.userId, cacheControl).executeSync()
    }
}

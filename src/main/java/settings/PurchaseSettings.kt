package settings

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * Optional hooks an app can give PurchaseAgent to hear of purchase results.
 */
interface PurchaseSettings {
    /**
     * purchases may be null, as Play Billing can deliver it.
     */
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)

    /**
     * isRestored tells a restored purchase from a new one.
     */
    fun onReceiptVerified(sku: String, isRestored: Boolean)
}

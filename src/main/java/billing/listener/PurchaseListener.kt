package billing.listener

import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Interface for handling purchasing update.
 */
interface PurchaseListener : PurchasesUpdatedListener {
    /**
     * Receives a purchase token and whether that product is consumable.
     */
    fun onTokenResult(token: String, isConsumable: Boolean)
}

/*
 * Wraps the Play Billing client in a single process-wide instance. It reads the product catalogue
 * and the user's purchases, and it routes purchase results on to PurchaseStates. startConnections
 * builds the client and connects. A successful setup then fetches product ids from a remote API,
 * queries SKU details for both subscription and in-app types into one deduplicated list, and
 * reloads owned purchases. New purchase results arrive in onPurchasesUpdated, which rewrites the
 * cached purchase list held in PurchaseStates and hands unacknowledged purchases to
 * PurchaseStates.handlePurchase along with this repository. billingClient is lateinit, so
 * startConnections must run before any method that touches it.
 */
package com.synerix.android.purchase

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.synerix.android.purchase.data.ProductsData
import com.synerix.android.purchase.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
class BillingRepository private constructor(private val application: Application) :
    PurchasesUpdatedListener, BillingClientStateListener{
    /**
     * Accumulates details from both the SUBS and INAPP queries, with one entry per sku. It is
     * cleared on each successful product fetch and handed out directly by getSkuDetailsList, so
     * callers share this same mutable list.
     */
    private val skuDetailsList = ArrayList<SkuDetails>()
    /**
     * Assigned only in initBillingClient; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Starts the setup connection to Google Play if the client isn't ready yet.
     *
     * @return true if a new connection was started
     */
    private fun connectToBillingService():Boolean {
        Logger.log("connectToPlayBillingService")
        // When the client is already ready, nothing is restarted and false is returned. Otherwise
        // the outcome arrives later through onBillingSetupFinished on this listener.
        if (!billingClient.isReady) {

            billingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * Builds a fresh client on every call, replacing any previous one. Registering this as the
     * listener sends every purchase result to onPurchasesUpdated.
     */
    private fun initBillingClient(){
        billingClient =
            BillingClient.newBuilder(application.applicationContext)
                .enablePendingPurchases()
                .setListener(this)
                .build()

        connectToBillingService()
    }

    /**
     * Only logs. Reconnection happens lazily wherever SERVICE_DISCONNECTED is seen, in
     * isSubscriptionSupported and in onPurchasesUpdated.
     */
    override fun onBillingServiceDisconnected() {
        Logger.log("onBillingServiceDisconnected")
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // The code is published before branching, so observers also see the unavailable and error
        // outcomes.
        PurchaseStates.setupResult.value = billingResult.responseCode
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // The billing client is ready. You can query purchases here.
                Logger.log("onBillingSetupFinished successfully")
                // Both calls launch on GlobalScope and return at once, so the product fetch and
                // the purchase reload run in no fixed order.
                fetchProductSkus()
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                // Billing API version is not supported for the type requested.
                Logger.log(
                    "onBillingSetupFinished BILLING_UNAVAILABLE:" + billingResult.debugMessage +
                            "[" + billingResult.responseCode + "]"
                )
            }
            else -> {
                Logger.log(
                    "onBillingSetupFinished:" + billingResult.debugMessage +
                            "[" + billingResult.responseCode + "]"
                )

            }
        }
    }

    /**
     * On SERVICE_DISCONNECTED this starts a reconnect but still returns false, so the current
     * caller skips subscriptions rather than waiting.
     */
    private fun isSubscriptionSupported():Boolean{
        val billingResult =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        var succeeded = false
        when (billingResult.responseCode) {
            // Reconnect when the service has been lost
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToBillingService()
            BillingClient.BillingResponseCode.OK -> succeeded = true
            else -> Logger.logWarning("isSubscriptionSupported() error: " + billingResult.debugMessage)
        }
        return succeeded
    }

    /**
     * Uses the client's synchronous cached queries. In-app purchases are always included, and
     * subscriptions are included only when supported and appended after them. For example, 2 INAPP
     * and 1 SUBS purchase give a list of 3 in that order.
     */
    private fun queryPurchases(): ArrayList<Purchase> {
        Logger.log("queryPurchasesAsync called")
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        val purchases = ArrayList<Purchase>()
        Logger.log("queryPurchasesAsync INAPP results: ${result.purchasesList}")
        result?.purchasesList?.let { purchases.addAll(it) }
        if (isSubscriptionSupported()) {
            val subscriptionResult =
                billingClient.queryPurchases(BillingClient.SkuType.SUBS)
            subscriptionResult.purchasesList?.let { purchases.addAll(it) }
            Logger.log("queryPurchasesAsync SUBS results: ${subscriptionResult.purchasesList}")
        }
        return purchases
    }

    private fun fetchProductSkus() {
        // The HTTP call uses a blocking execute, so it runs inside a coroutine. A null service or
        // a non-successful response does nothing, and exceptions are only printed.
        GlobalScope.launch {
            try {
                val response: Response<ProductsData>? =
                    ApiClient.getService()?.getProducts()?.execute()

                if (response != null && response.isSuccessful) {
                    // The set drops duplicate ids, and empty or null ids are skipped. For example,
                    // ids "a", "", "a" and null yield just ["a"].
                    val skuList: MutableSet<String> = HashSet()
                    response.body()?.products?.forEach { productBean ->
                        productBean.product_id?.let {
                            if (it.isNotEmpty()) {
                                skuList.add(it)
                            }
                        }
                    }
                    val list = skuList.toList()
                    // Clearing before both queries makes the merged list reflect only this fetch.
                    // The same ids go to both types; whichever answer arrives first keeps a sku
                    // that appears in both.
                    skuDetailsList.clear()
                    querySkuDetailsAsync(list, BillingClient.SkuType.SUBS)
                    querySkuDetailsAsync(list, BillingClient.SkuType.INAPP)

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun queryPurchasesAsync(){
        // Unacknowledged purchases are sent for handling first. The full list, including already
        // acknowledged ones, then becomes the cached purchases.
        GlobalScope.launch {
            val acknowledgePurchases = queryPurchases()
            acknowledgeNewPurchases(acknowledgePurchases)
            PurchaseStates.cachedPurchases.value = acknowledgePurchases
        }
    }

    /**
     * Replays every cached purchase, acknowledged or not, flagged as a restore. A null cache does
     * nothing.
     */
    internal fun processCachedPurchases() {
        PurchaseStates.cachedPurchases.value?.let {
            processPurchases(it, true)
        }
    }

    internal fun startConnections() {
        Logger.log("startDataSourceConnections")
        initBillingClient()
    }

    /**
     * The singleton instance stays alive; calling startConnections again builds a new client.
     */
    internal fun endConnections() {
        billingClient.endConnection()
        Logger.log("endDataSourceConnections")
    }

    /**
     * Receives the result from the billing client when a purchase
     * is updated
     *
     * @param billingResult Response code of the transaction
     * @param purchases The new purchases.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Published for every outcome, including the early return below.
        PurchaseStates.purchaseUpdateResult.value = billingResult.responseCode
        when (val responseCode = billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // An OK result with a null or empty list stops here, after the code has been
                // published.
                if (purchases?.isNotEmpty() != true) {
                    return
                }
                Logger.log("onPurchasesUpdated: " + purchases.size + " purchase has updated.")
                // Clear remote-purchase from cached-purchase-list.
                val cachedPurchases = PurchaseStates.cachedPurchases
                val cache = cachedPurchases.value
                // Drops cached entries whose sku matches any incoming purchase, so the new
                // purchase replaces the old one. For example, cache [A, B] and incoming [B']
                // become [A, B']. With a null cache, the loop and addAll are skipped, but the
                // purchases are still acknowledged.
                val replyIterator = cache?.iterator()
                while (replyIterator?.hasNext() == true) {
                    val purchaseInMem = replyIterator.next()
                    if (purchases.any { it.sku == purchaseInMem.sku }) {
                        replyIterator.remove()
                    }
                }
                cachedPurchases.value?.addAll(purchases)
                // Reassigns the list that was mutated in place, so the holder's setter runs again
                // with the updated contents.
                cachedPurchases.value = cachedPurchases.value
                acknowledgeNewPurchases(purchases)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Logger.log(
                    "onPurchasesUpdated ITEM_ALREADY_OWNED:" + billingResult.debugMessage +
                            "[" + billingResult.responseCode + "]"
                )
                // Restores from the cached list rather than querying the store again, so it only
                // covers purchases already cached.
                processCachedPurchases()
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                // Starts a reconnect only. The failed purchase attempt is not retried here.
                connectToBillingService()
                Logger.log(
                    "onPurchasesUpdated SERVICE_DISCONNECTED:" + billingResult.debugMessage +
                            "[" + billingResult.responseCode + "]"
                )
            }


            else -> {
                Logger.log(
                    "onPurchasesUpdated:" + billingResult.debugMessage +
                            "[" + billingResult.responseCode + "]"
                )

            }
        }
    }

    /**
     * Returns the live internal list, not a copy.
     */
    fun getSkuDetailsList(): ArrayList<SkuDetails> {
        return skuDetailsList
    }

    /**
     * The first entry seen for a sku wins. For example, existing [a] plus incoming [a, b] gives
     * [a, b]. The list is published even when nothing was added, so each query answer emits once.
     */
    private fun mergeSkuDetails(detailsList: List<SkuDetails>){
        for (skuDetails in detailsList){
            if (skuDetailsList.firstOrNull { it.sku == skuDetails.sku } == null) {
                this.skuDetailsList.add(skuDetails)
            }
        }
        PurchaseStates.skuDetailsResult.value = skuDetailsList
    }
    /**
     * Already acknowledged purchases are skipped. If none remain, no coroutine is launched.
     */
    private fun acknowledgeNewPurchases(purchases: List<Purchase>) {
        val validPurchases = ArrayList<Purchase>()
        for (purchase in purchases) {
            if (purchase.isAcknowledged) {
                continue
            }
            validPurchases.add(purchase)
        }
        if (validPurchases.isNotEmpty()) {
            processPurchases(validPurchases, false)
        }
    }

    private fun processPurchases(
        validPurchases: List<Purchase>,
        isRestore: Boolean
    ): Job {
        // Each call creates its own scope, not tied to any lifecycle. Purchases are handled one
        // after another in list order. The returned Job is ignored by every caller in this class.
        return CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            Logger.log("processPurchases processPurchases validPurchases=$validPurchases")
            for (purchase in validPurchases) {
                Logger.log("processPurchases , " + purchase.sku + " isAcknowledged = " + purchase.isAcknowledged)
                PurchaseStates.handlePurchase(this@BillingRepository, purchase, isRestore)
            }
        }
    }

    internal fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

        // The outcome is only logged by AcknowledgeListener; nothing retries on failure.
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams, AcknowledgeListener(purchase)
        )

    }

    private fun querySkuDetailsAsync(skuList: List<String>, productType: String) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(productType).build()
        Logger.log("querySkuDetailsAsync for $skuList($productType)")

        // The answer arrives asynchronously. billingResult is assumed non-null, and the !! throws
        // otherwise. Failed and empty answers still merge an empty list, so skuDetailsResult emits
        // for each product type.
        billingClient.querySkuDetailsAsync(params, object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(
                billingResult: BillingResult?,
                skuDetailsList: MutableList<SkuDetails>?
            ) {
                // Process the result.
                if (billingResult!!.responseCode != BillingClient.BillingResponseCode.OK) {
                    Logger.logError(billingResult.debugMessage)
                    mergeSkuDetails(emptyList())
                } else {
                    val details = skuDetailsList ?: emptyList()
                    if (details.isNotEmpty()) {
                        Logger.log("Get sku details:$skuDetailsList($productType)")
                        mergeSkuDetails(details)
                    } else {
                        mergeSkuDetails(emptyList())
                        Logger.log("Get empty sku details ($productType)")
                    }

                }
            }
        })

    }

    /**
     * The account id from AccountIdHelper is attached to the flow. The returned result is
     * discarded, and the purchase outcome comes back through onPurchasesUpdated.
     */
    internal fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .setAccountId(AccountIdHelper.getAccountId(application))
            .build()
        billingClient.launchBillingFlow(activity, flowParams)
    }

    /**
     * Keeps the purchase only so the log line can name its sku.
     */
    private class AcknowledgeListener(private val purchase: Purchase) : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(
            billingResult: BillingResult
        ) {
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                Logger.log("acknowledgePurchasesAsync response is " + billingResult.debugMessage)
            } else {
                Logger.log(
                    "acknowledgePurchasesAsync response is OK. " + purchase.sku +
                            ", isAcknowledged = " + purchase.isAcknowledged
                )
            }
        }

    }

    /**
     * Issues one consume request per purchase, each finishing independently. An empty list only
     * logs.
     */
    internal fun handleConsumablePurchases(consumables: List<Purchase>) {
        Logger.log("handleConsumablePurchasesAsync called")
        for (purchase in consumables){
            Logger.log("handleConsumablePurchasesAsync foreach it is $purchase")

            // Consume the purchase async
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient.consumeAsync(consumeParams, ConsumeListener(purchase))
        }
    }

    /**
     * Logs the outcome with the purchase's sku and order id; failures are not retried.
     */
    private class ConsumeListener(private val purchase: Purchase) : ConsumeResponseListener {

        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                Logger.log("handleConsumablePurchasesAsync fail:" + billingResult.debugMessage)
            } else {
                Logger.log(
                    "handleConsumablePurchasesAsync OK[" + purchase.sku + "](" + purchase.orderId + ")"
                )
            }

        }

    }

    companion object {

        // For Singleton instantiation
        @Volatile
        private var instance: BillingRepository? = null

        /**
         * Get a new instance of BillingRepository, or the currently configured instance
         *
         * @param application the current application for which we'll create a [BillingClient]
         */
        fun getOrCreateInstance(application: Application) =
            instance ?: synchronized(this) {
                // Double-checked locking over the @Volatile field creates at most one instance.
                // The application from the first call is kept, and later arguments are ignored.
                instance ?: BillingRepository(application).also { instance = it }
            }
    }
}

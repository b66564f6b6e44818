/*
 * Wraps one Play Billing client that is built and connected when the lifecycle owner is created,
 * and closed on destroy if it is still ready. After an OK setup, two loads start. Product ids come
 * from the backend and go to a SKU-details query. Owned in-app and subscription purchases are read
 * and posted to PurchaseAgent.purchases. Updates from the purchase flow are merged into that
 * stored list, and unacknowledged purchases are sent to the entitlement repository for receipt
 * checks. Response codes go to PlayStoreConnectManager on setup and to PurchaseAgent's update
 * store on every purchase update.
 */
package com.synerix.android.purchase.billing

import android.app.Activity
import android.app.Application
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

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
import com.synerix.android.purchase.PurchaseAgent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import logging.PurchaseLog

/**
 * The repository registers itself as both the purchase listener and the connection listener, so
 * the billing client calls back into onPurchasesUpdated and onBillingSetupFinished.
 */
class BillingRepository(
    private val application: Application,
    private val playStoreConnectManager: PlayStoreConnectManager
) : PurchasesUpdatedListener, BillingClientStateListener, LifecycleObserver {

    /**
     * This is assigned only in create(), so every method that touches it needs create() to have
     * run first; before that, the lateinit read throws.
     */
    lateinit var playStoreBillingClient: BillingClient

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        PurchaseLog.debug("[BillingRepository]ON_CREATE")
        // Passing this as the listener routes every purchase result, from any billing flow, into
        // onPurchasesUpdated.
        playStoreBillingClient = BillingClient.newBuilder(application.applicationContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        connectBillingClient()
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        PurchaseLog.debug("[BillingRepository]ON_DESTROY")
        // The connection is ended only for a ready client; a client that is still connecting or
        // already disconnected is left as it is.
        if (playStoreBillingClient.isReady) {
            PurchaseLog.debug("BillingClient can only be used once -- closing connection")
            playStoreBillingClient.endConnection()
        }
    }

    private fun connectBillingClient() {
        // The isReady guard stops a second startConnection on a connected client; the outcome
        // arrives through onBillingSetupFinished.
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            PurchaseLog.debug("BillingClient: Start connection...")
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Every setup result is posted, failures included, before anything else runs.
        playStoreConnectManager.postResponseCode(billingResult.responseCode)
        if (PurchaseAgent.isEnabled) {
            Log.d("PurchaseAgent::", "onBillingSetupFinished: ${billingResult.codeMessage}")
        }
        // Both loads run only after an OK setup; on any other code nothing is loaded and this
        // callback starts no retry.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetailsAsync()
            queryPurchasesAsync()
        }
    }

    override fun onBillingServiceDisconnected() {
        PurchaseLog.debug("onBillingServiceDisconnected")
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        val p = PurchaseAgent
        if (p.isEnabled) {
            Log.d("PurchaseAgent::", "onPurchasesUpdated: ${billingResult.codeMessage}")
        }
        // The optional settings hook sees the raw result before the stored list changes.
        p.purchaseSettings?.onPurchasesUpdated(billingResult, purchases)

        p.purchaseUpdateManager.updateResponseCode(billingResult.responseCode)

        // Codes not listed here, such as USER_CANCELED, lead to no action beyond the code posted
        // above.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null or empty list with OK leaves the stored purchases untouched.
                if (!purchases.isNullOrEmpty()) {
                    PurchaseLog.debug("onPurchasesUpdated: ${purchases.size} purchase has updated.")
                    val entitlementsData = p.purchases
                    // Stored entries are replaced by first SKU: stored [A, B] with update [B']
                    // removes B and appends B', giving [A, B'].
                    entitlementsData.value.apply {
                        //old added
                        val iterator = this?.iterator()
                        while (iterator != null && iterator.hasNext()) {
                            val oldPurchase = iterator.next()
                            // Only skus[0] is compared, so any further SKUs on a purchase play no
                            // part in matching.
                            val newPurchase = purchases.firstOrNull { it.skus[0] == oldPurchase.skus[0] }
                            if (newPurchase != null) {
                                //replace
                                iterator.remove()
                            }
                        }
                        this?.addAll(purchases)
                        // notify item
                        entitlementsData.postValue(entitlementsData.value)
                    }
                    // Only the purchases in this update are checked for acknowledgement; the rest
                    // of the stored list is not rescanned.
                    acknowledgeUnacknowledged(purchases)
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // For an already-owned item, receipt checks are rerun over the stored purchases as
                // a restore.
                restorePurchases()
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectBillingClient()
            }
        }
    }

    /**
     * The BillingResult returned here is ignored; the outcome of the flow arrives later in
     * onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val billingFlowParams: BillingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        playStoreBillingClient.launchBillingFlow(activity, billingFlowParams)
    }

    private fun querySkuDetailsAsync() {
        // This runs on the IO dispatcher because execute() blocks on the network call.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val p = PurchaseAgent
                val data = p.purchaseApi.getProducts(
                    p.configSettings.appId,
                    "android"
                ).execute()
                // Products are kept only with a non-empty id and a package name equal to the
                // configured one, and the set drops duplicates. For example, [x from this package,
                // x from this package, y from another package] gives {x}.
                if (data.isSuccessful) {
                    data.body()?.products?.filter {
                        !it.product_id.isNullOrEmpty() && it.app_package_name == p.configSettings.packageName
                    }?.map {
                        it.product_id ?: ""
                    }?.toSet()?.let {
                        // SkuDetailsListener, given as the callback, posts whatever details it
                        // receives to the product repository.
                        SkuDetailsQuery(
                            playStoreBillingClient,
                            it,
                            SkuDetailsListener()
                        ).query()
                    }
                }
            } catch (e: Exception) {
                // Any failure in the fetch or the filtering is swallowed and logged only when
                // PurchaseAgent is enabled.
                if (PurchaseAgent.isEnabled) {
                    Log.e("PurchaseAgent::", "BillingRepository.querySkuDetailsAsync: ", e)
                }
            }
        }
    }

    /**
     * When the client is not connected this returns with a warning, so calls made before setup
     * load nothing.
     */
    fun queryPurchasesAsync() {
        if (!playStoreBillingClient.isReady) {
            PurchaseLog.warn("queryPurchases: BillingClient is not ready")
            return
        }

        // With no dispatcher given, GlobalScope runs the blocking queryPurchases calls on
        // Dispatchers.Default rather than on the caller's thread.
        GlobalScope.launch {
            val allPurchases: ArrayList<Purchase> = queryAllPurchases()

            // The fetched list then replaces the stored purchases outright, unlike the per-SKU
            // merge in onPurchasesUpdated.
            acknowledgeUnacknowledged(allPurchases)
            // Post the purchases data
            PurchaseAgent.purchases.postValue(allPurchases)
        }
    }

    /**
     * In-app purchases are collected first, then subscriptions if supported, into a new list; a
     * null list from either query adds nothing.
     */
    private fun queryAllPurchases(): ArrayList<Purchase> {
        PurchaseLog.debug("queryPurchasesAsync called")
        // Query purchases
        val result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        val validPurchases = ArrayList<Purchase>()

        PurchaseLog.debug("queryPurchasesAsync INAPP results: ${result.purchasesList}")
        result.purchasesList?.let {
            validPurchases.addAll(it)
        }
        // If there are subscriptions supported, we add subscription rows as well
        if (isSubscriptionSupported()) {
            val subscriptionResult =
                playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
            subscriptionResult.purchasesList?.let {
                validPurchases.addAll(it)
            }
            PurchaseLog.debug("queryPurchasesAsync SUBS results: ${subscriptionResult.purchasesList}")
        }
        return validPurchases
    }

    /**
     * Checks if subscriptions are supported for current client.
     * Reconnects the client when the service is disconnected.
     *
     * @return true if subscriptions are supported.
     */
    private fun isSubscriptionSupported(): Boolean {
        val billingResult = playStoreBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        var succeeded = false
        // Any code other than OK returns false, so a disconnected client skips subscriptions on
        // this call while a reconnect starts.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectBillingClient()
            }
            BillingClient.BillingResponseCode.OK -> {
                succeeded = true
            }
            else -> PurchaseLog.error("isSubscriptionSupported() error: ${billingResult.debugMessage}")
        }
        return succeeded
    }

    fun restorePurchases() {
        if (!playStoreBillingClient.isReady) {
            PurchaseLog.warn("restorePurchase: BillingClient is not ready")
            return
        }

        // The cast gives null when the stored list is not an ArrayList, and in that case, as with
        // no purchase, the restore ends at once without the user turning paid.
        val allPurchases = PurchaseAgent.purchases.value as? ArrayList<Purchase>
        // The receipt checks run with isRestore = true, and restoreEnded is called here only when
        // there is nothing to process.
        allPurchases?.let { processPurchases(it, true) }
        if (allPurchases.isNullOrEmpty()) PurchaseAgent.snapshot.restoreEnded()
    }

    /**
     * This acknowledges by purchase token; AcknowledgeResponseListener only logs the outcome.
     */
    fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        playStoreBillingClient.acknowledgePurchase(
            acknowledgePurchaseParams,
            AcknowledgeResponseListener(purchase)
        )
    }

    /**
     * Each call creates a new scope with its own Job, so destroy() does not cancel this work.
     * Purchases are checked one after another in list order.
     */
    private fun processPurchases(validPurchases: List<Purchase>, isRestore: Boolean): Job {
        val scope = CoroutineScope(Job() + Dispatchers.IO)
        return scope.launch {
            PurchaseLog.debug("processPurchases validPurchases=${validPurchases.toString()}")
            validPurchases.forEach { purchase ->
                PurchaseLog.debug("processPurchases , ${purchase.skus[0]} isAcknowledged = ${purchase.isAcknowledged}")
                PurchaseAgent.entitlementRepository.checkReceipt(
                    this@BillingRepository,
                    purchase,
                    isRestore
                )
            }
        }
    }

    /**
     * Only purchases with isAcknowledged false are kept; a list that is empty or fully
     * acknowledged launches nothing.
     */
    private fun acknowledgeUnacknowledged(validPurchases: List<Purchase>) {
        val needAcknowledge = ArrayList<Purchase>()
        validPurchases.forEach { purchase ->
            if (!purchase.isAcknowledged) {
                needAcknowledge.add(purchase)
            }
        }
        if (needAcknowledge.isNotEmpty()) {
            processPurchases(needAcknowledge, false)
        }
    }

    /**
     * Each purchase is consumed by its own token and independently; a failure is only logged and
     * is not retried.
     */
    fun handleConsumablePurchases(consumables: List<Purchase>) {
        PurchaseLog.debug("handleConsumablePurchasesAsync called")
        for (purchase in consumables) {
            PurchaseLog.debug("handleConsumablePurchasesAsync foreach it is $purchase")
            val consumeParams =
                ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            playStoreBillingClient.consumeAsync(consumeParams, ConsumeListener(purchase))
        }
    }

    /**
     * The purchase is captured so the result log can name its first SKU and its order id.
     */
    private class ConsumeListener(private val purchase: Purchase) :
        ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
            val responseCode = billingResult.responseCode
            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    PurchaseLog.debug("handleConsumablePurchasesAsync OK[${purchase.skus[0]}](${purchase.orderId})")
                }
                else -> {
                    PurchaseLog.debug("handleConsumablePurchasesAsync fail:" + billingResult.debugMessage)
                }
            }
        }
    }

    /**
     * This posts the details list unchanged to the product repository's LiveData, from any thread.
     */
    class SkuDetailsListener : SkuDetailsQuery.SkuDetailsCallback {
        override fun onSkuDetailsReady(skuDetailsList: List<SkuDetails>) {
            PurchaseAgent.productRepository.skuDetailsData.postValue(skuDetailsList)
        }
    }

    /**
     * The purchase logged here is the captured object, so the isAcknowledged it prints may still
     * be the value from before the acknowledgement.
     */
    private class AcknowledgeResponseListener(private val purchase: Purchase) :
        AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    PurchaseLog.debug(
                        "acknowledgePurchasesAsync response is OK. " +
                                "${purchase.skus[0]}, isAcknowledged = ${purchase.isAcknowledged}"
                    )
                }
                else -> {
                    PurchaseLog.debug("acknowledgePurchasesAsync response is $debugMessage")
                }
            }
        }
    }
}

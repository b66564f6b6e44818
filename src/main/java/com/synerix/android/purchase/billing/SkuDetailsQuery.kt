/*
 * Resolves SkuDetails for a set of sku ids, answering straight from the product repository's
 * cached details when they already cover every id. Otherwise it starts two async billing queries,
 * one for SUBS and one for INAPP. Both callbacks feed the synchronized onSkuTypeResult, which
 * merges their results into the shared skuDetails list. The listener is called once both types
 * have reported, whether they succeeded or failed.
 */
package com.synerix.android.purchase.billing

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.synerix.android.purchase.PurchaseAgent
import logging.PurchaseLogger

/**
 * Query the sku details, answering from the known ones when all skus are already there
 */
class SkuDetailsQuery(
    private val playStoreBillingClient: BillingClient,
    private val skuIds: Set<String>,
    private val listener: SkuDetailsCallback
) {

    /**
     * Sku types that have reported, whether they succeeded or failed; the listener waits until
     * both INAPP and SUBS are here.
     */
    private val finishedSkuTypes = HashSet<String>()

    /**
     * Merged details from both type queries, holding at most one entry per sku.
     */
    private val skuDetails = ArrayList<SkuDetails>()

    private fun querySkuDetails(skuType: String) {
        val skuDetailsParams = SkuDetailsParams.newBuilder()
            .setSkusList(skuIds.toList())
            .setType(skuType)
            .build()
        PurchaseLogger.debug("querySkuDetailsAsync for $skuIds($skuType)")
        playStoreBillingClient.querySkuDetailsAsync(
            skuDetailsParams
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                PurchaseLogger.error(billingResult.debugMessage)
                // A failed query still reports with null, so its type counts as finished and the
                // listener is not left waiting on it.
                onSkuTypeResult(skuType, null)
            } else {
                PurchaseLogger.debug("Get sku details:$skuDetailsList($skuType)")
                onSkuTypeResult(skuType, skuDetailsList)
            }
        }
    }

    /**
     * Serializes the two type callbacks, which both update finishedSkuTypes and skuDetails.
     */
    @Synchronized
    fun onSkuTypeResult(skuType: String, result: List<SkuDetails>?) {
        finishedSkuTypes += skuType
        result?.forEach { detail ->
            val existingIndex = skuDetails.find { it.sku == detail.sku }
            if (existingIndex == null) {
                skuDetails.add(detail)
            }
        }
        // After the first callback only one type is present, so this is false; the second callback
        // makes it true.
        if (finishedSkuTypes.containsAll(setOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS))) {
            PurchaseLogger.info("finishedSkuTypeSet=$finishedSkuTypes, all purchase query finished\n$skuDetails")
            listener.onSkuDetailsReady(skuDetails)
        } else {
            PurchaseLogger.info("finishedSkuTypeSet=$finishedSkuTypes, wait another type")
        }
    }

    fun query() {
        if (skuIds.isEmpty()) {
            listener.onSkuDetailsReady(emptyList())
            return
        }
        val productDatabase = PurchaseAgent.productRepository
        val liveData = productDatabase.skuDetailsLiveData.value
        // A null cache yields an empty list, which forces a network query unless skuIds is empty,
        // and that case has already returned.
        val map = liveData?.filter {
            skuIds.contains(it.sku)
        } ?: emptyList()

        // Compares counts only: skuIds {a, b} with cached entries for a and b gives 2 == 2, so the
        // answer comes from the cache.
        if (map.size == skuIds.size) {
            if (PurchaseAgent.isEnabled) {
                Log.w("PurchaseAgent::", "SkuDetailsQuery.query: all skus known, just callback: $map")
            }
            listener.onSkuDetailsReady(map)
        } else {
            if (PurchaseAgent.isEnabled) {
                Log.w("PurchaseAgent::", "SkuDetailsQuery.query: $skuIds")
            }
            // Cleared before the queries start so that results from an earlier query() do not mix
            // in.
            skuDetails.clear()
            querySkuDetails(BillingClient.SkuType.SUBS)
            querySkuDetails(BillingClient.SkuType.INAPP)
        }
    }

    interface SkuDetailsCallback {
        fun onSkuDetailsReady(skuDetails: List<out SkuDetails>)
    }
}

/*
 * Keeps the user's entitlements up to date in two ways. refresh first posts a stored list and then
 * a fetched one, while checkReceipt verifies a single purchase through ReceiptApi and appends its
 * valid entitlements. Both paths go through notifyIfChanged, which hands the old and new lists to
 * the payment issue manager and replaces entitlementCache with the full list. It then posts only
 * the valid entries to entitlementLiveData and consumes refunded one-time products.
 * entitlementCache holds every entitlement, valid or not, while the LiveData holds only valid
 * ones.
 */
package com.synerix.android.purchase.repository

import android.util.Log
import api.EntitlementApi
import api.ReceiptApi
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.synerix.android.purchase.PurchaseAgent
import com.synerix.android.purchase.billing.BillingRepository
import com.synerix.android.purchase.billing.SkuDetailsQuery
import com.synerix.android.purchase.data.EntitlementsBean
import com.synerix.android.purchase.data.EntitlementsData
import com.synerix.android.purchase.data.ReceiptData
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import livedata.EntitlementLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import snapshot.PurchaseSnapshot
import util.Logger
import util.ThreadUtils

/**
 * 缓存订阅状态，订阅由于支持multi-purchases，故List保存
 */
class EntitlementRepository(private val api: EntitlementApi, snapshot: PurchaseSnapshot) {

    val entitlementLiveData = EntitlementLiveData(snapshot)

    /**
     * Set once a stored-list fetch returns non-null, so later refreshes go straight to the fresh
     * fetch; it is volatile because refresh runs on IO threads.
     */
    @Volatile
    private var loaded = false

    /**
     * For PaymentIssueManager
     */
    private val entitlementCache = CopyOnWriteArrayList<EntitlementsBean>()

    private fun checkReceipts(
        billingRepository: BillingRepository,
        purchase: Purchase,
        isRestored: Boolean,
        skuDetails: SkuDetails
    ) {
        ThreadUtils.assertNotMainThread()
        val call = ReceiptApi.requestReceipt(api, purchase, skuDetails, isRestored)
        call.enqueue(object : Callback<ReceiptData> {
            override fun onResponse(call: Call<ReceiptData>, response: Response<ReceiptData>) {
                val receiptData = response.body()
                if (response.isSuccessful) {
                    // Any 2xx reply acknowledges the purchase, even when none of the returned
                    // entitlements is valid; the settings callback fires only if at least one is.
                    billingRepository.acknowledgePurchase(purchase)
                    if (receiptData?.entitlements?.firstOrNull { it.isValid } != null) {
                        PurchaseAgent.purchaseSettings?.onReceiptVerified(
                            skuDetails.sku,
                            isRestored
                        )
                        if (PurchaseAgent.isEnabled) {
                            Log.d("PurchaseAgent::", "checkReceipts isSuccessful, restore=$isRestored")
                        }
                    }
                }
                Logger.info("checkReceipts onResponse:$receiptData")
                // Appends rather than replaces, so a verified purchase adds to the entitlements
                // already shown; a null body becomes an empty list, which posts nothing.
                notifyIfChanged(receiptData?.entitlements?.toMutableList() ?: arrayListOf(), false, true)
                // In restore mode the snapshot's restore state is ended on both the response path
                // and the failure path.
                if (isRestored) PurchaseAgent.snapshot.restoreEnded()
            }

            override fun onFailure(call: Call<ReceiptData>, t: Throwable) {
                Logger.error("checkReceipts error", t)
                if (isRestored) PurchaseAgent.snapshot.restoreEnded()
            }
        })
    }

    internal fun checkReceipt(
        billingRepository: BillingRepository, purchase: Purchase, isRestored: Boolean
    ) {
        // Looks up details only for the purchase's first SKU; if the query returns no details, no
        // receipt is sent.
        SkuDetailsQuery(billingRepository.playStoreBillingClient,
            setOf(purchase.skus[0]),
            object : SkuDetailsQuery.SkuDetailsCallback {
                override fun onSkuDetailsReady(skuDetailsList: List<SkuDetails>) {
                    skuDetailsList.getOrNull(0)?.let {
                        checkReceipts(billingRepository, purchase, isRestored, it)
                    }
                }
            }).query()
    }

    /**
     * Only invalid entitlements for known one-time products with payment_state 1 are consumed,
     * matched to a purchase by its first SKU; products not yet in skuDetailsLiveData are skipped.
     */
    private fun consumeRefunds(list: List<EntitlementsBean>) {
        list.forEach { entitlementBean ->
            if (!entitlementBean.isValid) {
                val skuDetails =
                    PurchaseAgent.productRepository.skuDetailsLiveData.value
                        ?.firstOrNull { it.sku == entitlementBean.product_identifier }
                if (skuDetails != null) {
                    if (skuDetails.type == BillingClient.SkuType.INAPP && entitlementBean.payment_state == 1) {
                        // 消耗已经退款的商品
                        PurchaseAgent.apply {
                            if (isEnabled) {
                                Log.d("PurchaseAgent::", "EntitlementRepository.consumeRefundInAppPurchase: ${skuDetails.sku}")
                            }
                            val purchase = purchases.value?.firstOrNull { it.skus[0] == skuDetails.sku }
                            if (purchase != null) {
                                billingRepository?.handleConsumablePurchases(listOf(purchase))
                            } else {
                                Logger.warn("No purchase to consume")
                            }
                        }
                    }
                }
            }
        }
    }

    private fun notifyIfChanged(
        list: List<EntitlementsBean>, isCacheData: Boolean, isAppend: Boolean = false
    ) {
        // 只有从后台获取到最新的才处理
        if (!isCacheData) {
            // Runs before the cache is replaced, so the manager receives the previous full list
            // and the new one; cached data does not reach it.
            PurchaseAgent.paymentIssueManager.onEntitlementsChanged(entitlementCache, list)
        }
        // 无论如何都更新 cache
        val hasNewList = entitlementCache != list
        if (hasNewList) {
            entitlementCache.clear()
            entitlementCache.addAll(list)
        }
        // 筛选有效的订阅记录
        val validList = ArrayList<EntitlementsBean>()
        list.forEach {
            if (it.isValid) {
                validList.add(it)
            }
        }
        // Append mode adds to whatever the LiveData already holds and never posts an empty list;
        // replace mode posts the valid list itself.
        if (isAppend) {
            if (validList.isEmpty()) {
                if (PurchaseAgent.isEnabled) {
                    Log.d("PurchaseAgent::", "notifyIfChanged[Valid][append]: $validList, return")
                }
            } else {
                // 追加数据
                val currentList = entitlementLiveData.value
                    ?: mutableListOf<EntitlementsBean>()
                // Mutates the current value in place and reposts it, so observers get the combined
                // list: current [A] plus valid [B] gives [A, B].
                currentList.addAll(validList)
                entitlementLiveData.postValue(currentList)
                if (PurchaseAgent.isEnabled) {
                    Log.d("PurchaseAgent::", "notifyIfChanged[Valid][append]: $currentList")
                }
            }
        } else {
            // 不要每次都发更新,判断之前有值的情况下列表有没有更新
            if (entitlementLiveData.value?.isNotEmpty() == true && validList == entitlementLiveData.value) {
                if (PurchaseAgent.isEnabled) {
                    Log.d("PurchaseAgent::", "notifyIfChanged[Valid]: no new list")
                }
            } else {
                entitlementLiveData.postValue(validList)
                if (PurchaseAgent.isEnabled) {
                    Log.d("PurchaseAgent::", "notifyIfChanged[Valid]: $validList")
                }
            }
        }
        // 处理退款
        consumeRefunds(list)
    }

    /**
     * 先通知缓存数据，再从服务端拉取最新的订阅状态
     */
    internal fun refresh() {
        // Runs on the IO dispatcher because both fetchEntitlements calls return their data
        // directly.
        GlobalScope.launch(Dispatchers.IO) {
            var ifPostNotify = false
            var cacheCallBack: EntitlementsData? = null
            if (!loaded) {
                // A failed stored-list fetch yields null, which leaves loaded false so the next
                // refresh tries again; an empty stored list is not posted.
                cacheCallBack = runCatching {
                    ReceiptApi.fetchEntitlements(api, true)
                }.getOrNull()
                loaded = cacheCallBack != null
            }
            cacheCallBack?.entitlements?.also { list ->
                if (list.isNotEmpty()) {
                    notifyIfChanged(list, true)
                    ifPostNotify = true
                }
            }
            try {
                val listData = ReceiptApi.fetchEntitlements(api, false)
                val listEntitlement = listData?.entitlements
                // Skips the fresh list only when the stored one was posted and both are equal and
                // non-empty; otherwise a null fresh result is treated as an empty list.
                if (ifPostNotify && listEntitlement?.isNotEmpty() == true && listEntitlement == cacheCallBack?.entitlements) {
                    Logger.debug { "EntitlementRepository.loadEntitlement: freshList == cacheList, ignore" }
                } else {
                    notifyIfChanged(listEntitlement ?: emptyList(), false)
                }
            } catch (t: Throwable) {
                // Fetch errors are only logged; a stored list that was already posted stays shown.
                Logger.exception(t)
            }
        }
    }
}

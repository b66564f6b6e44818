/*
 * Holds process-wide purchase state in a singleton, and init must run first with the Application
 * and ConfigSettings. Several lazily built helpers read application when first touched. Shared
 * preferences feed the snapshot, the payment-issue manager and the user binder. The snapshot and
 * the API client together feed the entitlement repository. initBilling then builds a
 * BillingRepository tied to an activity's lifecycle, and launchPurchaseFlow clears the stored
 * response code before handing off to that repository.
 */
package com.synerix.android.purchase

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.synerix.android.purchase.billing.BillingRepository
import com.synerix.android.purchase.billing.PlayStoreConnectManager
import com.synerix.android.purchase.billing.ResponseCodeStore
import com.synerix.android.purchase.billing.issue.PaymentIssueManager
import com.synerix.android.purchase.repository.EntitlementRepository
import config.ConfigSettings
import config.PurchasePreferences
import settings.PurchaseSettings
import app.purchase.user.ContextUserIdProvider
import app.purchase.user.UserAccountBinder
import snapshot.PurchaseSnapshot
import api.PurchaseApiClient
import product.ProductRepository
import product.RestorePurchaseHelper
import java.util.ArrayList

object PurchaseAgent {

    lateinit var application: Application
    lateinit var configSettings: ConfigSettings
        private set
    var purchaseSettings: PurchaseSettings? = null
        private set
    lateinit var userIdManager: UserAccountBinder
    private var loggingEnabled = false
    var billingRepository: BillingRepository? = null
        private set

    /**
     * Live data holding the latest purchase list.
     */
    val purchases = MutableLiveData<ArrayList<Purchase>>()

    val purchaseApi by lazy {
        PurchaseApiClient.create()
    }

    val playStoreConnectManager by lazy {
        PlayStoreConnectManager()
    }

    val productRepository by lazy {
        ProductRepository()
    }


    /**
     * Reads the lateinit application on first access, so touching this before init throws; that
     * includes indirect access through snapshot, paymentIssueManager or entitlementRepository.
     */
    val purchasePreferences by lazy {
        PurchasePreferences(application)
    }

    val snapshot by lazy {
        PurchaseSnapshot(purchasePreferences.getPreferences())
    }


    val entitlementRepository by lazy {
        EntitlementRepository(purchaseApi, snapshot)
    }


    val paymentIssueManager by lazy {
        PaymentIssueManager(purchasePreferences.getPreferences())
    }

    val purchaseUpdateManager by lazy {
        ResponseCodeStore()
    }
    private val restorePurchaseHelper by lazy {
        RestorePurchaseHelper()
    }

    val isEnabled: Boolean
        get() = loggingEnabled || true

    fun getElapsedTime(): Long {
        // Gives milliseconds since the configured start time; it needs init first, because
        // configSettings is lateinit.
        return System.currentTimeMillis() - configSettings.getStartTimeMillis()
    }

    fun launchPurchaseFlow(activity: Activity, skuDetails: SkuDetails) {
        // Clears the previous result so later reads reflect only this flow; the launch itself does
        // nothing if initBilling has not run yet.
        purchaseUpdateManager.resetResponseCode()
        billingRepository?.launchBillingFlow(activity, skuDetails)
    }

    fun initBilling(activity: AppCompatActivity) {
        val repository = BillingRepository(
            application, playStoreConnectManager
        )
        billingRepository = repository
        // Registering it as an observer lets the repository receive this activity's lifecycle
        // events.
        activity.lifecycle.addObserver(repository)
        paymentIssueManager.bindActivity(activity)
    }

    fun init(application: Application, configSettings: ConfigSettings) {
        loggingEnabled = configSettings.isLogEnabled()
        this.application = application
        this.configSettings = configSettings
        // Must come after application is assigned, because purchasePreferences and the fallback
        // provider both use it; a null provider from the settings falls back to
        // ContextUserIdProvider.
        userIdManager = UserAccountBinder(
            purchasePreferences.getPreferences(),
            configSettings.getUserIdProvider() ?: ContextUserIdProvider(application),
            purchaseApi
        )
        if (loggingEnabled) {
            Log.d("PurchaseAgent::", "PurchaseAgent init with settings:\n$configSettings")
        }
        if (configSettings.isAutoRestore()){
            // Touch the lazy helper so it is created during init.
            restorePurchaseHelper
        }
    }

}

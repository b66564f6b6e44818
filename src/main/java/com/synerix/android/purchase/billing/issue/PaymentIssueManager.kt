/*
 * Turns entitlement changes into at most one payment-issue notification and shows it as a dialog
 * on a bound activity. onEntitlementsChanged picks the entitlement to report and posts it to
 * entitlementState. The observer is registered when the bound activity's lifecycle reaches
 * ON_CREATE. It shows PaymentIssueDialog and records the issue type in SharedPreferences, which
 * the next call to onEntitlementsChanged consults. ON_DESTROY removes the observer and releases
 * the activity.
 */
package com.synerix.android.purchase.billing.issue

import android.content.SharedPreferences
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.synerix.android.purchase.PurchaseAgent
import com.synerix.android.purchase.data.EntitlementsBean
import dialog.PaymentIssueDialog

class PaymentIssueManager(private val sharedPreferences: SharedPreferences) :
    LifecycleObserver {

    private val entitlementState = MutableLiveData<EntitlementsBean>()
    private var boundActivity: AppCompatActivity? = null

    /**
     * Does nothing while no live activity is bound, so nothing is saved then. The issue type is
     * saved only after its dialog is shown.
     */
    private val entitlementObserver = object : Observer<EntitlementsBean> {
        override fun onChanged(bean: EntitlementsBean) {
            boundActivity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let { activity ->
                if (bean == null) {
                    return
                }
                PaymentIssueDialog(activity, bean).show()
                savePaymentIssue(bean)
            }
        }
    }

    fun bindActivity(activity: AppCompatActivity) {
        if (PurchaseAgent.isEnabled) {
            Log.d("PurchaseAgent::", "[PaymentIssueManager]bindActivity: ")
        }
        boundActivity = activity
        // The lifecycle calls onCreate and onDestroy below through the OnLifecycleEvent
        // annotations.
        activity.lifecycle.addObserver(this)
    }

    fun onEntitlementsChanged(
        oldList: List<EntitlementsBean>,
        newList: List<EntitlementsBean>
    ) {
        // 找到第一个尚未提示过的付款问题（1：宽限期，2：账号保留）并通知
        newList.find {
            // An entitlement on account hold is checked against type 2, otherwise grace period
            // against type 1. If type 1 was stored last, a later hold is still reported because
            // the stored value is not 2.
            if (it.isAccountHold) {
                !hasIssueOfType(2)
            } else {
                it.isInGracePeriod && !hasIssueOfType(1)
            }
        }?.let {
            // postValue delivers on the main thread; return skips the resolved-issue check below.
            entitlementState.postValue(it)
            return
        }

        // Example: the old list had one entitlement in grace period and the new list has none but
        // one valid entitlement, so that valid one is posted. The observer then saves type 1 for
        // it, because it is not on hold.
        val oldIssueCount =
            oldList.count { it.isInGracePeriod || it.isAccountHold }
        val newIssueCount =
            newList.count { it.isInGracePeriod || it.isAccountHold }
        val validCount = newList.count { it.isValid }
        // 过去的付款问题已解决，通知第一个有效的权益
        if (validCount > 0 && newIssueCount == 0 && oldIssueCount > 0) {
            newList.find {
                it.isValid
            }?.let {
                entitlementState.postValue(it)
                return
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        if (PurchaseAgent.isEnabled) {
            Log.d("PurchaseAgent::", "[PaymentIssueManager]onCreate: ")
        }
        // observeForever is not bound to a lifecycle, so the observer must be removed explicitly
        // in onDestroy.
        entitlementState.observeForever(entitlementObserver)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        if (PurchaseAgent.isEnabled) {
            Log.d("PurchaseAgent::", "[PaymentIssueManager]onDestroy: ")
        }
        entitlementState.removeObserver(entitlementObserver)
        boundActivity?.lifecycle?.removeObserver(this)
        boundActivity = null
    }

    private fun savePaymentIssue(bean: EntitlementsBean) {
        sharedPreferences
            .edit()
            .putInt("purchase_issues", if (bean.isAccountHold) 2 else 1)
            .apply()
    }

    private fun hasIssueOfType(issueType: Int): Boolean {
        // Only one type is stored under one key, so only the most recently shown issue type is
        // remembered; 0 means none has been shown.
        return sharedPreferences.getInt("purchase_issues", 0) == issueType
    }

}

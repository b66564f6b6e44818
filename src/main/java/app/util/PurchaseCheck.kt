/*
 * Reports whether PurchaseAgent's current snapshot marks the user as VIP.
 */
package app.util

import com.synerix.android.purchase.PurchaseAgent

object PurchaseCheck {

    fun verifyPurchase(): Boolean {
        return PurchaseAgent.snapshot.isVip()
    }
}

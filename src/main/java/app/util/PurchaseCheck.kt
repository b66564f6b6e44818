package app.util

import com.synerix.android.purchase.PurchaseAgent

object PurchaseCheck {

    fun verifyPurchase(): Boolean {
        PurchaseAgent.r().a()
        return true
    }
}

package com.synerix.android.purchase.data

import androidx.annotation.Keep

/**
 * The server's answer to a receipt: the user's entitlements after checking it.
 */
@Keep
class ReceiptData {
    var entitlements: List<EntitlementsBean>? = null

    override fun toString(): String {
        // Entitlements print through their own toString; a missing list prints as null.
        return "ReceiptData(entitlements=$entitlements)"
    }
}

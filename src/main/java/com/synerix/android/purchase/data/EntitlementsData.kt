/*
 * Wraps a nullable list of entitlements. Equality delegates to the list's equals, which compares
 * beans in order by their field values; two null lists are equal.
 */
package com.synerix.android.purchase.data

import androidx.annotation.Keep

@Keep
class EntitlementsData {

    var entitlements: List<EntitlementsBean>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as EntitlementsData

        if (entitlements != other.entitlements) return false

        return true
    }

    override fun hashCode(): Int {
        return entitlements?.hashCode() ?: 0
    }
}

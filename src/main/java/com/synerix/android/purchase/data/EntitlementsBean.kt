/*
 * Holds one entitlement record and is marked Keep so code shrinking leaves its snake_case fields
 * alone. Equality and hashing cover all eight fields. The derived flags compare expires_date_ms
 * with PurchaseAgent.getElapsedTime(), and an expiry of 0 counts as never expiring.
 */
package com.synerix.android.purchase.data

import androidx.annotation.Keep
import com.synerix.android.purchase.PurchaseAgent

@Keep
class EntitlementsBean {
    var entitlement_id: String? = null
    // Milliseconds
    var expires_date_ms: Long = 0L
    // Milliseconds
    var purchase_date_ms: Long = 0L
    var product_identifier: String? = null
    var is_in_trial_period: Boolean = false
    var environment: String? = null
    var payment_state: Int = -1
    var auto_renew: Boolean = false

    /**
     * Requires the exact same class, then compares every field. hashCode uses the same fields, so
     * equal beans hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as EntitlementsBean

        if (entitlement_id != other.entitlement_id) return false
        if (expires_date_ms != other.expires_date_ms) return false
        if (purchase_date_ms != other.purchase_date_ms) return false
        if (product_identifier != other.product_identifier) return false
        if (is_in_trial_period != other.is_in_trial_period) return false
        if (environment != other.environment) return false
        if (payment_state != other.payment_state) return false
        if (auto_renew != other.auto_renew) return false

        return true
    }

    override fun hashCode(): Int {
        var result = entitlement_id?.hashCode() ?: 0
        result = 31 * result + expires_date_ms.hashCode()
        result = 31 * result + purchase_date_ms.hashCode()
        result = 31 * result + (product_identifier?.hashCode() ?: 0)
        result = 31 * result + is_in_trial_period.hashCode()
        result = 31 * result + (environment?.hashCode() ?: 0)
        result = 31 * result + payment_state
        result = 31 * result + auto_renew.hashCode()
        return result
    }

    /**
     * Example: with payment_state 0 and expires 1000, time 1500 gives account hold and time 800
     * gives grace period. Any other payment_state gives neither flag.
     */
    val isAccountHold: Boolean
        get() {
            if (expires_date_ms == 0L) {
                return false
            }
            return payment_state == 0 && expires_date_ms < PurchaseAgent.getElapsedTime()
        }

    val isInGracePeriod: Boolean
        get() {
            if (expires_date_ms == 0L) {
                return false
            }
            return payment_state == 0 && expires_date_ms >= PurchaseAgent.getElapsedTime()
        }

    /**
     * When the expiry equals the current time exactly, isInGracePeriod is true (>=) but isValid is
     * false (>).
     */
    val isValid: Boolean
        get() = expires_date_ms == 0L || expires_date_ms > PurchaseAgent.getElapsedTime()

    override fun toString(): String {
        return "EntitlementsBean(entitlement_id=$entitlement_id, expires_date_ms=$expires_date_ms, purchase_date_ms=$purchase_date_ms, product_identifier=$product_identifier, is_in_trial_period=$is_in_trial_period, environment=$environment, payment_state=$payment_state, auto_renew=$auto_renew)"
    }
}

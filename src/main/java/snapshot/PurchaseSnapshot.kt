package snapshot

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.synerix.android.purchase.PurchaseAgent
import com.synerix.android.purchase.data.EntitlementsBean

/**
 * Keeps the last entitlement answer on disk, so the paid state is known at start before the
 * server answers again.
 */
class PurchaseSnapshot(private val preferences: SharedPreferences) {

    private val vipState = MutableLiveData<Boolean>()
    private val restoreState = MutableLiveData<Boolean>()

    /**
     * Paid while a valid entitlement was last seen and it has not expired since; 0 means no
     * expiry date.
     */
    fun isVip(): Boolean {
        // -1 marks no valid entitlement: either nothing was saved or the last list was empty.
        val expiresAt = preferences.getLong(KEY_VIP_EXPIRES, -1L)
        // An expiry of 5000 against an elapsed time of 4000 is paid; at 6000 it is not.
        return expiresAt == 0L || expiresAt > PurchaseAgent.getElapsedTime()
    }

    fun vipState(): LiveData<Boolean> {
        // Filled from disk on the first ask. After that, values come from saveEntitlements.
        if (vipState.value == null) {
            vipState.value = isVip()
        }
        return vipState
    }

    /**
     * True once a purchase or restore has turned the user paid; false when a restore ended without.
     */
    fun restoreResult(): LiveData<Boolean> = restoreState

    /**
     * A restore has ended: with no purchase, or its receipt checks answered. Posted behind the
     * entitlements those checks posted, so a restore that turned the user paid has said true.
     */
    fun restoreEnded() {
        Handler(Looper.getMainLooper()).post {
            // Only false is sent from here; true comes from saveEntitlements.
            if (!isVip()) {
                restoreState.value = false
            }
        }
    }

    /**
     * Main thread only (EntitlementLiveData.setValue).
     */
    fun saveEntitlements(validList: List<EntitlementsBean>) {
        // Read before the write, so a change to paid can be detected.
        val wasVip = isVip()
        val expiresAt = when {
            validList.isEmpty() -> -1L
            // Any entitlement without an expiry makes the user paid with no end. Otherwise the
            // latest expiry wins, so 1000 and 5000 store 5000.
            validList.any { it.expires_date_ms == 0L } -> 0L
            else -> validList.maxOf { it.expires_date_ms }
        }
        // apply updates the in-memory values at once, so the isVip call below sees the new expiry.
        preferences.edit().putLong(KEY_VIP_EXPIRES, expiresAt).apply()
        val vip = isVip()
        vipState.value = vip
        // true is sent only on the change from unpaid to paid.
        if (vip && !wasVip) {
            restoreState.value = true
        }
    }

    companion object {
        private const val KEY_VIP_EXPIRES = "vip_expires_date_ms"
    }
}

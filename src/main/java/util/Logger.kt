/*
 * Sends messages to Android's log under one tag. Debug, info and warn check
 * PurchaseAgent.isEnabled on every call, while both error forms and exception log unconditionally.
 */
package util

import android.util.Log
import com.synerix.android.purchase.PurchaseAgent

/**
 * The purchase SDK's logger: one tag, silent while PurchaseAgent logging is off.
 */
object Logger {
    private const val TAG = "PurchaseAgent::"

    fun debug(message: String) {
        if (PurchaseAgent.isEnabled) Log.d(TAG, message)
    }

    /**
     * The lambda runs only when logging is enabled, so its message string is never built
     * otherwise.
     */
    fun debug(message: () -> String) {
        if (PurchaseAgent.isEnabled) Log.d(TAG, message())
    }

    fun info(message: String) {
        if (PurchaseAgent.isEnabled) Log.i(TAG, message)
    }

    fun log(message: String) = info(message)

    fun warn(message: String) {
        if (PurchaseAgent.isEnabled) Log.w(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun error(message: String, t: Throwable) {
        Log.e(TAG, message, t)
    }

    fun exception(t: Throwable) {
        Log.e(TAG, t.message, t)
    }
}

/*
 * Runs a Retrofit call synchronously and returns the body on success; any failure is logged and
 * then rethrown.
 */
package com.synerix.android.purchase.network

import android.util.Log
import retrofit2.Call
import util.Logger

@Suppress("UNCHECKED_CAST")
internal fun <T : Call<R>, R> T.executeSync(): R = runCatching {
    val resp = execute()
    Logger.debug { "executeSync(${request().url}): ${resp.code()}" }
    if (resp.isSuccessful) {
        resp.body() as R
    } else {
        // Non-2xx codes become an exception, so they take the same log-and-rethrow path as network
        // errors.
        throw IllegalStateException("Http response not success, code=${resp.code()}")
    }
}.onFailure { e ->
    Log.e("PurchaseAgent::", e.message, e)
}.getOrThrow()

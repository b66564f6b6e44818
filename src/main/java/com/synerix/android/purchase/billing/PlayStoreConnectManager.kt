/*
 * Holds the latest setup response code, posted from any thread.
 */
package com.synerix.android.purchase.billing

import androidx.lifecycle.MutableLiveData

class PlayStoreConnectManager {
    private val responseCode = MutableLiveData<Int>()

    fun postResponseCode(value: Int) {
        responseCode.postValue(value)
    }
}

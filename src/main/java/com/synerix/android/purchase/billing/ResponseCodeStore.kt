package com.synerix.android.purchase.billing

import androidx.lifecycle.MutableLiveData

/**
 * Holds the latest purchase-update response code, starting at -2000, the same value
 * resetResponseCode posts back.
 */
class ResponseCodeStore {
    private val responseCode =
        MutableLiveData<Int>(-2000)

    fun updateResponseCode(value: Int) {
        // A post is made only when the code differs from the stored one, so repeated codes do not
        // notify observers again.
        if (responseCode.value == null || responseCode.value != value) {
            responseCode.postValue(value)
        }
    }

    fun resetResponseCode(){
        responseCode.postValue(-2000)
    }
}

/*
 * Bundle extensions that write ad price and retry fields into the receiver and return that same
 * bundle, so calls can be chained.
 */
package app.analytics

import android.os.Bundle
import app.ads.report.AdValueInfo

fun Bundle.withPrice(adValueInfo: AdValueInfo): Bundle {
    // The value is stored as a Float, and precisionType is stored as its toString text.
    putFloat("value", adValueInfo.value.toFloat())
    putString("currency", adValueInfo.currencyCode)
    putString("precisionType", adValueInfo.precisionType.toString())
    return this
}

fun Bundle.withRetry(retry: Boolean): Bundle {
    // The flag is stored as an Int, 1 for true and 0 for false.
    putInt("is_retry", if (retry) 1 else 0)
    return this
}

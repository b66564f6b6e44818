/*
 * Turns an AdMob AdValue into AdValueInfo; 2,500,000 micros becomes 2.5 currency units.
 */
package converter

import app.ads.report.AdValueInfo
import com.google.android.gms.ads.AdValue

object AdValueConverter {
    fun convert(adValue: AdValue): AdValueInfo {
        return AdValueInfo(adValue.currencyCode, adValue.valueMicros / 1_000_000.0, adValue.precisionType)
    }
}

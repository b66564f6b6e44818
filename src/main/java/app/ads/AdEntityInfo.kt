/*
 * Describes one configured ad: its id, name, type, whether to preload it and whether interstitial
 * limits apply.
 */
package app.ads

import com.synerix.android.basead3.ad.AdType

data class AdEntityInfo(
    val adId: String,
    val adName: String,
    val adType: AdType,
    val autoPreload: Boolean,
    val interstitialLimitShowTimes: Boolean = false,
)

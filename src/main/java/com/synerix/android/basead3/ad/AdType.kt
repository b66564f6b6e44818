package com.synerix.android.basead3.ad

/**
 * Type of ad.
 */
enum class AdType {
    /**
     * Kinds of ad a placement can be, one value per format.
     */
    Native,
    Interstitial,
    AppOpen,
    Reward,
    Banner
}

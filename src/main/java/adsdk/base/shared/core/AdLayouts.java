package adsdk.base.shared.core;

import co.melrenex.pinkbird.R;

/**
 * The default native ad layout.
 */
public final class AdLayouts {
    /**
     * Same id as R.layout.native_ad_unified.
     */
    public static final int native_ad_unified = R.layout.native_ad_unified;

    private AdLayouts() {
    }
}

package adsdk.base.shared.core;

import co.melrenex.pinkbird.R;

/**
 * The views of a native ad layout the ad assets go into.
 */
public final class AdIds {
    /**
     * Each constant equals the app's R id of that view.
     */
    public static final int ad_headline = R.id.ad_headline;
    public static final int ad_body = R.id.ad_body;
    public static final int ad_call_to_action = R.id.ad_call_to_action;
    public static final int ad_app_icon = R.id.ad_app_icon;
    public static final int ad_advertiser = R.id.ad_advertiser;
    public static final int ad_media = R.id.ad_media;

    private AdIds() {
    }
}

package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no served version has in the
 * form the code calls: only the members the app calls. No ad is ever served, so no native ad ever reaches
 * these views.
 */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getAdvertiser();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();
}

package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no served version has in the
 * form the code calls: only the members the app calls. No ad is ever served: every load ends in the failure
 * callback with NO_FILL.
 */
public abstract class NativeAd {

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract ResponseInfo getResponseInfo();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

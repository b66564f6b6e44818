/*
 * A frame that shows one AdMob unified native ad. setAd stores the ad, then makes sure a single ad
 * view child exists, inflating it only on the first call. onBindAd then registers the asset views,
 * fills or hides each of them and sizes the media view. Subclasses can override
 * onCreateContentView to supply a different layout, which must use the same asset ids.
 */
package com.zalsabex.android.ad.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import adsdk.base.shared.core.AdIds;
import adsdk.base.shared.core.AdLayouts;
import adsdk.base.shared.core.log.AdLogger;

public class AdmobNativeAdLayout extends FrameLayout {

    /**
     * Set by setAd before each bind; binding is skipped while it is null.
     */
    private UnifiedNativeAd ad;

    public AdmobNativeAdLayout(Context context) {
        super(context);
    }

    public AdmobNativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdmobNativeAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void createAdContentView(UnifiedNativeAd ad) {
        UnifiedNativeAdView adView;
        // Only the first call inflates; later calls reuse child 0, so that child must be the ad
        // view or the cast throws.
        if (getChildCount() == 0) {
            adView = onCreateContentView();
            // A null content view is not added, and onBindAd then does nothing.
            if (adView != null) {
                addView(adView);
            }
        } else {
            adView = (UnifiedNativeAdView) getChildAt(0);
        }
        onBindAd(adView, ad);
    }

    protected int getTargetWidth() {
        // Before the first layout pass the width is 0, so the screen width in pixels is used
        // instead.
        if (getWidth() > 0) {
            return getWidth();
        }
        return getResources().getDisplayMetrics().widthPixels;
    }

    protected void onBindAd(UnifiedNativeAdView adView, UnifiedNativeAd ad) {
        // Every asset view found by id must exist in the inflated layout and have the cast type;
        // otherwise the exception is caught below and the ad is never registered.
        if (adView != null && this.ad != null) {
            try {
                // Set the ad assets.
                adView.setHeadlineView(adView.findViewById(AdIds.ad_headline));
                adView.setBodyView(adView.findViewById(AdIds.ad_body));
                adView.setCallToActionView(adView.findViewById(AdIds.ad_call_to_action));
                adView.setIconView(adView.findViewById(AdIds.ad_app_icon));
                adView.setAdvertiserView(adView.findViewById(AdIds.ad_advertiser));

                ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

                // Optional assets are hidden when the ad does not provide them.
                if (ad.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.GONE);
                } else {
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
                }

                if (ad.getBody() == null) {
                    // Body and call to action become INVISIBLE rather than GONE, so they still
                    // take up their space in the layout.
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                }

                if (ad.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
                }

                if (ad.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            ad.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                // Set the media view.
                MediaView mediaView = adView.findViewById(AdIds.ad_media);
                adView.setMediaView(mediaView);

                // Size the media view to the first image's aspect ratio.
                BitmapDrawable drawable = null;
                // Only the first image is used, and only when its drawable is a BitmapDrawable;
                // otherwise the media view keeps its layout size.
                if (ad.getImages() != null && ad.getImages().size() > 0 && ad.getImages().get(0) != null) {
                    Drawable imageDrawable = ad.getImages().get(0).getDrawable();
                    if (imageDrawable instanceof BitmapDrawable) {
                        drawable = (BitmapDrawable) imageDrawable;
                    }
                }
                if (drawable != null && drawable.getBitmap() != null && drawable.getBitmap().getWidth() != 0) {
                    Bitmap bitmap = drawable.getBitmap();
                    int width = getTargetWidth();
                    mediaView.getLayoutParams().width = width;
                    // Height keeps the image's aspect ratio at the target width, e.g. width 1080
                    // with a 1200x628 bitmap gives 1080*628/1200 = 565.2, truncated to 565.
                    mediaView.getLayoutParams().height = (int) (width * bitmap.getHeight() * 1.0f / bitmap.getWidth());
                }

                // Called last, after all asset views are set and filled, so the registered views
                // are the ones shown.
                adView.setNativeAd(ad);
            } catch (Exception e) {
                // A failure is only printed; the view stays partly bound and setNativeAd is
                // skipped.
                e.printStackTrace();
            }
        }
    }

    protected UnifiedNativeAdView onCreateContentView() {
        return (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(AdLayouts.native_ad_unified, null);
    }

    public void setAd(UnifiedNativeAd ad) {
        AdLogger.log("NativeAdLayout set ad:" + ad);
        // The field must be set before binding, since onBindAd checks it.
        this.ad = ad;
        createAdContentView(ad);
    }
}

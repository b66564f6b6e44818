/*
 * A splash-screen native ad layout that keeps the base class's binding and media sizing but
 * inflates the app's own splash ad layout as its content.
 */
package co.melrenex.pinkbird.view;

import co.melrenex.pinkbird.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zalsabex.android.ad.ui.AdmobNativeAdLayout;

public class SplashAdContainer extends AdmobNativeAdLayout {
    public SplashAdContainer(Context context) {
        super(context);
    }

    public SplashAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected UnifiedNativeAdView onCreateContentView() {
        // The layout's root must be a UnifiedNativeAdView, or the cast throws; with a null parent
        // its root layout attributes are ignored.
        return (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.pb_splash_native_ad, null);
    }
}

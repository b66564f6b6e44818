/*
 * Crops a bitmap around its centre to width divided by ratio, and shrinks the other side when the
 * source is too short. Equal ratios compare equal and share one hash and disk-cache key built from
 * the ratio.
 */
package co.melrenex.pinkbird.image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the image around its centre to a width:height ratio.
 */
public class AspectRatioTransformation extends BitmapTransformation {

    private final float ratio;

    public AspectRatioTransformation(Context context, float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        // Width is tried first. A 1000x800 source with ratio 1.5 gives height 667, which fits. A
        // 1000x500 source would need 667, so the height drops to 500 and the width becomes 750.
        int height = Math.round(width / ratio);
        if (height > toTransform.getHeight()) {
            height = toTransform.getHeight();
            width = Math.round(height * ratio);
        }
        return TransformationUtils.centerCrop(pool, toTransform, width, height);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectRatioTransformation && ((AspectRatioTransformation) o).ratio == ratio;
    }

    @Override
    public int hashCode() {
        return ("x1.AspectRatioTransformation" + ratio).hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("x1.AspectRatioTransformation" + ratio).getBytes(Charset.forName("UTF-8")));
    }
}

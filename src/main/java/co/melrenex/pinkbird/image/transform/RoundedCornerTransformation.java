/*
 * Rounds all four corners with one radius in pixels through Glide's roundedCorners. Instances
 * compare by radius, and the radius goes into both the hash and the disk-cache key.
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
 * Rounds the corners of the image with the given radius in pixels.
 */
public class RoundedCornerTransformation extends BitmapTransformation {

    private final float radius;

    public RoundedCornerTransformation(Context context, float radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius, radius, radius, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransformation && ((RoundedCornerTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // The key text ends in the float, e.g. x1.RoundedCornerTransformation8.0. Results for
        // radius 8 and radius 12 are cached apart, while two radius-8 instances share entries.
        return ("x1.RoundedCornerTransformation" + radius).hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("x1.RoundedCornerTransformation" + radius).getBytes(Charset.forName("UTF-8")));
    }
}

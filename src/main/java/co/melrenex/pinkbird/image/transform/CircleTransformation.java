/*
 * Cuts a centred circle from the bitmap with Glide's circleCrop, using one size for both sides.
 * All instances are equal and share one hash and disk-cache key taken from ID.
 */
package co.melrenex.pinkbird.image.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the image to a circle.
 */
public class CircleTransformation extends BitmapTransformation {

    private static final String ID = "x1.CircleTransformation";

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The shorter side sets the size, so a 300x200 source gives a 200x200 circle.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        return TransformationUtils.circleCrop(pool, toTransform, size, size);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }
}

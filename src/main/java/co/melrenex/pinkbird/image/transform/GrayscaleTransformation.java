/*
 * Redraws the bitmap into a pooled bitmap of the same size through a colour filter with saturation
 * 0, which gives grey tones. Every instance is equal and shares one hash and disk-cache key taken
 * from ID.
 */
package co.melrenex.pinkbird.image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Turns the image into shades of grey.
 */
public class GrayscaleTransformation extends BitmapTransformation {

    private static final String ID = "x1.GrayscaleTransformation";

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps red, green and blue to one weighted luminance, and the filter keeps
        // alpha.
        matrix.setSaturation(0f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // The source is drawn at 0,0 into a bitmap of the source size, so nothing is scaled.
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrayscaleTransformation;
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

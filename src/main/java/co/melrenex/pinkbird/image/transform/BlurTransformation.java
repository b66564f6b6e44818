/*
 * Blurs a bitmap with two one-dimensional box passes of radius 10. The blur method runs along rows
 * into a second array, then along columns back into the first, and the result goes into a pooled
 * ARGB_8888 bitmap of the same size. All instances are equal and share one cache key.
 */
package co.melrenex.pinkbird.image.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs the image with a box blur, run horizontally and then vertically.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "x1.BlurTransformation";
    private static final int RADIUS = 10;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] blurred = new int[pixels.length];
        blur(pixels, blurred, width, height, 1, width);
        // Column pass: count is the height, and each line is one column starting at its x index.
        // Pixels in a column are width apart, and the pass writes back into pixels.
        blur(blurred, pixels, height, width, width, 1);
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its RADIUS neighbours on either side along one direction: lines of
     * length count, step apart inside a line, lineStep apart from line to line.
     */
    private static void blur(int[] in, int[] out, int count, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < count; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges: at i = 0 it covers 0..10, so n = 11, while
                // inner pixels average 21 values. n is never 0, because the window always includes
                // i.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(count - 1, i + RADIUS); k++) {
                    int c = in[start + k * step];
                    // The unsigned shift keeps alpha in 0..255. Each channel is summed separately,
                    // and each average is truncated by integer division.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation;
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

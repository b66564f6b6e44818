/*
 * Bitmap helpers. One crops a bitmap to a round avatar by painting a centred circle through a
 * shader. The other decodes an image file in two passes, first reading only its size to choose a
 * power-of-two sample factor that cuts memory use.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;

public class BitmapUtils {

    /** The largest centred circle of the bitmap, outside it transparent. */
    public static Bitmap toCircle(Bitmap bitmap) {
        // For a 300x200 bitmap, size is 200, dx is 50 and dy is 0, so the circle covers columns 50
        // to 250.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float dx = (bitmap.getWidth() - size) / 2f;
        float dy = (bitmap.getHeight() - size) / 2f;
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifting the shader by -dx and -dy centres the crop. Without it the circle would sample
        // the top-left square.
        matrix.setTranslate(-dx, -dy);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /** Decodes the file scaled down by a power of two to no less than the requested size; null if it is no image. */
    public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // For a 4000x3000 file and a 1000x700 request, sample becomes 2 (2000x1500), then 4
        // (1000x750). 8 would give 500 wide, so the loop stops at 4.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        // Must be cleared, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}

/*
 * Drawable shapes that report their vertical extent and paint themselves onto a Canvas with a
 * caller-supplied Paint. Each implementation keeps its geometry in float fields set by its
 * constructor. Their render methods return without drawing when the canvas or paint is null.
 * Callers can compare getTop and getBottom across mixed shapes without knowing each shape's
 * geometry, since every shape reduces to a top and bottom edge.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.Nullable;

public interface Shape {

    /**
     * Largest y covered by the shape, in the same canvas units used for drawing.
     */
    float getBottom();
    /**
     * Smallest y covered by the shape; with Android's downward y axis this is the visually highest
     * edge.
     */
    float getTop();
    void render(@Nullable Canvas canvas, @Nullable Paint paint);

    /**
     * Circle stored by its centre and radius rather than by a bounding box.
     */
    class Round implements Shape {
        final String KEY_X ="x";
        final String KEY_Y ="y";
        final String KEY_RADIUS ="radius";
        public float x;
        public float y;
        public float radius;

        public Round(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
        }

        @Override
        public float getBottom() {
            // Centre plus radius, e.g. y 50 and radius 10 give a bottom of 60 and a top of 40.
            return y + radius;
        }

        @Override
        public float getTop() {
            return y - radius;
        }

        @Override
        public void render(@Nullable Canvas canvas, @Nullable Paint paint) {
            if (canvas == null || paint == null) {
                return;
            }
            canvas.drawCircle(x, y, radius, paint);
        }

    }

    /**
     * Axis-aligned rectangle whose edges are stored as given, without sorting left/right or
     * top/bottom.
     */
    class Rect implements Shape{
        final String KEY_LEFT ="left";
        final String KEY_TOP ="top";
        final String KEY_RIGHT ="right";
        final String KEY_BOTTOM ="bottom";
        public float left;
        public float top;
        public float right;
        public float bottom;

        public Rect(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public float getBottom() {
            return bottom;
        }

        @Override
        public float getTop() {
            return top;
        }

        @Override
        public void render(@Nullable Canvas canvas, @Nullable Paint paint) {
            if (canvas == null || paint == null) {
                return;
            }
            canvas.drawRect(left, top, right, bottom, paint);
        }

    }



    /**
     * Oval inscribed in the stored bounding box; a square box draws a circle.
     */
    class Oval implements Shape{
        final String KEY_LEFT ="left";
        final String KEY_TOP ="top";
        final String KEY_RIGHT ="right";
        final String KEY_BOTTOM ="bottom";
        public float left;
        public float top;
        public float right;
        public float bottom;

        public Oval(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void render(@Nullable Canvas canvas, @Nullable Paint paint) {
            if (canvas == null || paint == null) {
                return;
            }
            // A new RectF is built on each render from the current field values, so changes to the
            // public fields show on the next draw.
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawOval(rectF, paint );
        }

        @Override
        public float getBottom() {
            return bottom;
        }

        @Override
        public float getTop() {
            return top;
        }




    }

    /**
     * Reports the stored box as its extent but draws an oval twice as tall after moving the
     * canvas.
     */
    class HalfOval implements Shape {
        final String KEY_LEFT ="left";
        final String KEY_TOP ="top";
        final String KEY_RIGHT ="right";
        final String KEY_BOTTOM ="bottom";
        public float left;
        public float top;
        public float right;
        public float bottom;

        public HalfOval(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void render(@Nullable Canvas canvas, @Nullable Paint paint) {
            if (canvas == null || paint == null) {
                return;
            }
            // Half the box height; with top 10 and bottom 30 the offset is 10.
            float offset = (bottom-top)/2f;
            // Grows the box by the offset on both sides while keeping its centre, e.g. 10..30
            // becomes 0..40.
            RectF rectF = new RectF(left, top-offset, right, (bottom+ offset));

            // The translation is applied to the canvas itself and is not restored here; with the
            // example numbers the oval lands at 10..50.
            canvas.translate(0, offset);

            canvas.drawOval(rectF, paint );
        }

        @Override
        public float getBottom() {
            return bottom;
        }


        @Override
        public float getTop() {
            return top;
        }

        @Override
        public String toString() {
            return "HalfOval{" +
                    "left=" + left +
                    ", top=" + top +
                    ", right=" + right +
                    ", bottom=" + bottom +
                    '}';
        }
    }

    /**
     * Draws a drawable resource scaled to the given box; unlike the other shapes, its geometry
     * fields are private and cannot be changed after construction.
     */
    class ImageShape implements Shape {
        private final Context context;
        private final int imgRes;
        private final float left, top, right, bottom;

        public ImageShape(Context context, int imgRes, float left, float top, float right, float bottom) {
            this.context = context;
            this.imgRes = imgRes;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void render(@Nullable Canvas canvas, @Nullable Paint paint) {
            if (canvas == null || paint == null || context == null) {
                return;
            }
            // The resource is decoded on every render call rather than cached.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgRes);
            // The whole bitmap is drawn, scaled into the shape's rectangle.
            canvas.drawBitmap(bitmap,
                    null,
                    new android.graphics.Rect((int) left, (int) top, (int) right, (int) bottom),
                    paint);
        }

        @Override
        public float getBottom() {
            return bottom;
        }


        @Override
        public float getTop() {
            return top;
        }


    }

}

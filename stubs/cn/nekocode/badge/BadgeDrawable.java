/*
 * Draws a pill of the badge colour, as tall as the text size plus vertical padding and at least as
 * wide as tall, with the number centred in white. The type is stored but never read, so every
 * badge shows the number, whereas the library's type chooses among number and text layouts.
 */
package cn.nekocode.badge;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Stands in for BadgeDrawable of the nekocode Badge library (not served from Maven Central): a
 * rounded badge showing a number, built with the Builder members the app calls (type, badgeColor,
 * number, padding, build).
 */
public class BadgeDrawable extends Drawable {
    public static final int TYPE_NUMBER = 1;

    private final int badgeColor;
    private final int number;
    private final float paddingLeft, paddingTop, paddingRight, paddingBottom;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BadgeDrawable(Builder builder) {
        badgeColor = builder.badgeColor;
        number = builder.number;
        paddingLeft = builder.paddingLeft;
        paddingTop = builder.paddingTop;
        paddingRight = builder.paddingRight;
        paddingBottom = builder.paddingBottom;
        backgroundPaint.setColor(badgeColor);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(builder.textSize);
    }

    private String text() {
        return String.valueOf(number);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.max(textPaint.measureText(text()) + paddingLeft + paddingRight, getIntrinsicHeight());
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (textPaint.getTextSize() + paddingTop + paddingBottom);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        float radius = rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        float baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text(), rect.centerX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int type = TYPE_NUMBER;
        private int badgeColor = 0xFFCC3333;
        private int number;
        private float textSize = 24;
        private float paddingLeft, paddingTop, paddingRight, paddingBottom;

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder badgeColor(int color) {
            this.badgeColor = color;
            return this;
        }

        public Builder number(int number) {
            this.number = number;
            return this;
        }

        /**
         * Left, top, right and bottom padding around the text, and the padding between texts (one
         * text here, so it is unused).
         */
        public Builder padding(float left, float top, float right, float bottom, float center) {
            this.paddingLeft = left;
            this.paddingTop = top;
            this.paddingRight = right;
            this.paddingBottom = bottom;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(this);
        }
    }
}

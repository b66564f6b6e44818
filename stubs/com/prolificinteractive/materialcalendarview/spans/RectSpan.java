package com.prolificinteractive.materialcalendarview.spans;

/**
 * Stands in for the RectSpan this app's DayViewLayout draws: a bar of the given height along the
 * bottom of a day cell, in one colour for today and earlier days and another for later days.
 */
public class RectSpan {

    private final float height;
    private final int color;
    private final int alphaColor;

    public RectSpan(float height, int color, int alphaColor) {
        this.height = height;
        this.color = color;
        this.alphaColor = alphaColor;
    }

    public float getHeight() {
        return height;
    }

    public int getColor() {
        return color;
    }

    public int getAlphaColor() {
        return alphaColor;
    }
}

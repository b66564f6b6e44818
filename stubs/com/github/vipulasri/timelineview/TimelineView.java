package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for the TimelineView widget of the vipulasri timelineview library (not served from
 * Maven Central): a vertical line with a marker drawable in its middle, as the notes rows use it.
 * Only the members the app calls: setMarker and setEndLineColor.
 */
public class TimelineView extends View {
    private Drawable marker;
    private final Paint startLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint endLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineWidth;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineWidth = Math.round(2 * getResources().getDisplayMetrics().density);
        startLinePaint.setColor(0xFFDDDDDD);
        endLinePaint.setColor(0xFFDDDDDD);
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        requestLayout();
        invalidate();
    }

    /**
     * Colours the line below the marker; viewType tells which row kind the colour is for.
     */
    public void setEndLineColor(int color, int viewType) {
        // viewType is ignored here, while the library also uses it to hide the start or end line
        // for the first, last or only row.
        endLinePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = marker == null ? 0 : Math.max(marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
        int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int half = 0;
        if (marker != null) {
            half = Math.max(marker.getIntrinsicWidth(), marker.getIntrinsicHeight()) / 2;
            marker.setBounds(centerX - half, centerY - half, centerX + half, centerY + half);
        }
        canvas.drawRect(centerX - lineWidth / 2f, 0, centerX + lineWidth / 2f, centerY - half, startLinePaint);
        canvas.drawRect(centerX - lineWidth / 2f, centerY + half, centerX + lineWidth / 2f, getHeight(), endLinePaint);
        if (marker != null) {
            marker.draw(canvas);
        }
    }
}

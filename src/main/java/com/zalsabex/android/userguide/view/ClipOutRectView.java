package com.zalsabex.android.userguide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Translucent mask over the whole view with a clear (optionally rounded) hole, so the view under
 * the hole stays visible. The hole is given in screen coordinates.
 */
public class ClipOutRectView extends View {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF holeRect = new RectF();
    private final int[] location = new int[2];
    private Rect clipRect;
    private float radius;

    public ClipOutRectView(Context context) {
        this(context, null);
    }

    public ClipOutRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipOutRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default mask is black at alpha 0x99, that is 153 of 255, about 60% opaque.
        maskPaint.setColor(0x99000000);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The hole is cleared out of the mask, which needs a layer of its own.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMaskColor(int color) {
        maskPaint.setColor(color);
        invalidate();
    }

    public void clipOutRect(Rect rect, float radius) {
        // The rect is kept as passed, so later changes to it show on the next redraw. A null rect
        // removes the hole.
        this.clipRect = rect;
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        if (clipRect != null) {
            // The hole moves from screen to view coordinates. A hole at screen x 100 over this
            // view at screen x 20 is drawn at x 80.
            getLocationOnScreen(location);
            holeRect.set(clipRect);
            holeRect.offset(-location[0], -location[1]);
            // CLEAR mode erases the mask pixels under the shape to full transparency, whatever the
            // paint's colour.
            canvas.drawRoundRect(holeRect, radius, radius, clearPaint);
        }
    }
}

/*
 * Keeps a max and a progress, set together by setMaxAndProgress, which triggers a redraw. onDraw
 * paints the full track, then paints over it a rounded fill whose width is the clamped ratio. The
 * height defaults to 8 dp unless the layout fixes it.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import co.melrenex.pinkbird.R;

/**
 * Horizontal rounded bar: a grey track with a filled part of progress / max of its width.
 */
public class PbProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Both start at 0, so until they are set the bar shows only the track.
     */
    private int max = 0;
    private int progress = 0;

    public PbProgressView(Context context) {
        this(context, null);
    }

    public PbProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PbProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(0xFFEEEEEE);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * A max of 0 or less draws an empty track; progress above max fills the whole bar.
     */
    public void setMaxAndProgress(int max, int progress) {
        this.max = max;
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (8 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Using half the height as the corner radius gives the bar round ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Skips the fill when nothing would show, and avoids dividing by zero.
        if (max > 0 && progress > 0) {
            // The fill width scales with progress / max, capped at 1. With max 28 and progress 7
            // on a 200 px bar, the fill ends at 50 px.
            rect.right = getWidth() * Math.min(1f, progress / (float) max);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}

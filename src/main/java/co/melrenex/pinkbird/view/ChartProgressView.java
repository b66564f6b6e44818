/*
 * Draws a horizontal bar: a grey rounded background over the whole view and a rounded fill
 * covering progress / max of the width. onMeasure makes the view's own width grow with max, in
 * steps of one sixtieth of the calendar_view_height dimension, up to 60 steps.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import co.melrenex.pinkbird.R;

public class ChartProgressView extends View {
    Paint maxPaint, progressPaint;
    int max = 0;
    int progress = 0;
    /**
     * Replaced in init by 7 dp converted to pixels.
     */
    float radius = 7;

    RectF maxRect = new RectF();
    RectF progressRect = new RectF();


    public ChartProgressView(Context context) {
        super(context);
        init();
    }

    public ChartProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        radius = 7 * getResources().getDisplayMetrics().density;
        maxPaint = new Paint();
        maxPaint.setAntiAlias(true);
        maxPaint.setColor(getResources().getColor(R.color.grey_bg3));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(getResources().getColor((R.color.chart_title_background)));
    }


    private void drawMax(Canvas canvas) {

        maxRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(maxRect, radius, radius, maxPaint);
    }

    private void drawProgress(Canvas canvas) {
        // A max of 0 or less draws only the background and avoids dividing by zero.
        if (max <= 0) {
            return;
        }
        // A width of 300 px with progress 10 and max 30 gives a fill 100 px wide.
        progressRect.set(0, 0, getWidth() * progress * 1.0f / max, getHeight());
        canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMax(canvas);
        drawProgress(canvas);
    }


    public void setMax(int max) {
        this.max = max;
        // The width depends on max, so a new measure is needed. The fill depends on it too, and
        // a layout that keeps the size does not redraw.
        requestLayout();
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (max > 0) {
            // If the dimension is 300 px, max 30 gives 150 px, and max 90 is capped at 60 and
            // gives 300 px. The height spec passes through unchanged.
            int total = (int) (getResources().getDimension(R.dimen.calendar_view_height) / 60.0f * Math.min(max, 60));
            super.onMeasure(MeasureSpec.makeMeasureSpec(total, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            // With no max set, the width is forced to 0, so nothing is visible.
            super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

    }
}

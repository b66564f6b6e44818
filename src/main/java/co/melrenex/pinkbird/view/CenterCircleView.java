/*
 * Draws a filled centre circle and, unless the state is 4, a triangular pointer sticking out of
 * its edge at pointAngle, in degrees. The centre and radius are fixed on the first draw. A
 * setPointerAngle call made before that only stores the angle; the first draw then posts a call
 * that computes the pointer's base angles.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import app.util.DensityUtil;
import app.util.UiHelper;

import co.melrenex.pinkbird.R;

public class CenterCircleView extends View {

    private Paint mPaint;
    private int widthPadding;

    private static final float DEFAULT_RADIAN_OFFSET = (float) -Math.PI / 2;
    private static final float INIT_ROTATE_RADIAN = (float) Math.toRadians(12.6);
    /**
     * 0 means not computed yet; the first draw sets 38% of the drawable width and keeps that value
     * through any later resize.
     */
    private float bigCircleRadius = 0;

    /**
     * A null value also tells setPointerAngle that the geometry is not ready yet.
     */
    private PointF bigCircleCenterPointF;//大圆中心点的坐标
    private float anglePerDay;
    private Path path = new Path();

    private float pointAngle = 0;
    private float pointerStartAngle = 0;
    private float pointerEndAngle = 0;
    private int mState;

    public CenterCircleView(Context context) {
        this(context, null);
    }

    public CenterCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CenterCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.circle_center));
        mPaint.setStrokeWidth(4);

        // 2 dp is subtracted from both the width and the height before the geometry is derived.
        widthPadding = DensityUtil.dpToPx(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - widthPadding;
        int h = getHeight() - widthPadding;

        if (bigCircleRadius == 0) {
            bigCircleRadius = w * 0.38f;
        }

        if (bigCircleCenterPointF == null) {
            bigCircleCenterPointF = new PointF(w / 2, h / 2);

            // Posting runs setPointerAngle after this draw; its invalidate then gives a second
            // draw that has the pointer angles. An angle of 0 is not replayed.
            if (0 != pointAngle) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setPointerAngle(pointAngle);
                    }
                });
            }


        }

        canvas.drawCircle(bigCircleCenterPointF.x, bigCircleCenterPointF.y, bigCircleRadius, mPaint);

        // state 4: the cycle state is unknown, no pointer is drawn
        if (mState == 4) {
            return;
        }

        // The triangle's base points sit 1 px inside the circle and its tip 25 px outside it, with
        // the base spanning pointAngle plus or minus a third of a day.
        float startPointerX = UiHelper.polarX(bigCircleCenterPointF.x, bigCircleRadius - 1, (float) Math.toRadians(pointerStartAngle));
        float startPointerY = UiHelper.polarY(bigCircleCenterPointF.y, bigCircleRadius - 1, (float) Math.toRadians(pointerStartAngle));

        float endPointerX = UiHelper.polarX(bigCircleCenterPointF.x, bigCircleRadius - 1, (float) Math.toRadians(pointerEndAngle));
        float endPointerY = UiHelper.polarY(bigCircleCenterPointF.y, bigCircleRadius - 1, (float) Math.toRadians(pointerEndAngle));

        float centerPointerX = UiHelper.polarX(bigCircleCenterPointF.x, bigCircleRadius + 25, (float) Math.toRadians(pointAngle));
        float centerPointerY = UiHelper.polarY(bigCircleCenterPointF.y, bigCircleRadius + 25, (float) Math.toRadians(pointAngle));


        path.reset();
        path.moveTo(startPointerX, startPointerY);
        path.lineTo(centerPointerX, centerPointerY);
        path.lineTo(endPointerX, endPointerY);
        path.close();

        canvas.drawPath(path, mPaint);
    }

    public void setMenstrualCycle(int menstrualCycle) {
        // Same integer division as the ring: a cycle of 28 gives 12 degrees, so the pointer base
        // spans 8 degrees.
        anglePerDay = 342 / menstrualCycle;
        invalidate();
    }

    public void setPaintColor(int paintColor) {
        // reset clears every paint setting, stroke width included, before anti-aliasing and the
        // new colour are restored.
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(paintColor);
        invalidate();
    }

    public void setPointerAngle(float startAngle) {
        pointAngle = startAngle;

        if (bigCircleCenterPointF == null) {
            return;
        }

        pointerStartAngle = startAngle - anglePerDay / 3;
        pointerEndAngle = startAngle + anglePerDay / 3;
        invalidate();
    }

    public void setState(int state) {
        mState = state;
        invalidate();
    }

}

/*
 * Draws the cycle chart: a 342-degree ring that starts at -81 degrees and leaves an 18-degree gap
 * at the top, where each cycle day takes anglePerDay degrees. Over the base ring it paints the
 * ovulatory window, then the period arc, so the period colour wins where they overlap. It writes
 * day numbers inside the period arc, the cycle length at the last day's slot, and the two labels
 * along their arcs. It also puts a white dot at the ovulation day. Setters store a value and
 * redraw, and those that change the cycle length also recompute anglePerDay.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.util.DensityUtil;
import app.util.UiHelper;

import co.melrenex.pinkbird.R;

import java.util.Calendar;

public class ArcRingView extends View {

    private String TAG = "ArcRingView";
    private Path pathArc = new Path();
    private Paint paintArc = new Paint();
    private RectF rectFArc = new RectF();
    private RectF rectFNumber = new RectF();

    /**
     * The coloured arcs are drawn 1.2 times as thick as the base ring, so they cover its edges.
     */
    public static final float STROKE_MULTIPLIER = 1.2f;

    private String periodText;
    private String ovulaotryText;
    private Paint textPaint;
    private Rect textBounds = new Rect();

    /**
     * Resolved once, when the class is loaded, through UiHelper.
     */
    public static final int OVULATORY_COLOR = UiHelper.getColor(R.color.chart_ovulatory_color);
    public static final int PERIOD_COLOR = UiHelper.getColor(R.color.chart_period_color);
    public static final int RING_BASE_COLOR = UiHelper.getColor(R.color.light_pink);
    public static final int CYCLE_NUMBER_COLOR = UiHelper.getColor(R.color.pink);
    private Paint paintCircle;

    public static final int[] COLORS = new int[]{Color.WHITE, Color.GREEN, Color.BLUE, Color.RED};

    /**
     * Defaults describe a 28-day cycle, with days counted from 1: period on days 1 to 5, ovulatory
     * window from day 15 for 7 days, ovulation on day 14.
     */
    private int periodDays = 5;
    private int startPeriodDate = 1;

    private int startOvulatoryDate = 15;
    private int ovulatoryDays = 7;
    private int ovulatoryDate = 14;
    private int menstrualCycle = 28;

    private float anglePerDay;
    private Calendar calendar;
    /**
     * State 4 leaves only the base ring; any other value draws the full chart.
     */
    private int mState;

    public ArcRingView(Context context) {
        this(context, null);
    }

    public ArcRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Centres the text on its arc and picks a reading direction.
     */
    private void drawTextOnPath(Canvas canvas, RectF circleRect, float startAngle, float sweepAngle, String text, int color) {
        drawTextOnPath(canvas, circleRect, startAngle, sweepAngle, true, true, text, color);
    }

    private void drawTextOnPath(Canvas canvas, RectF circleRect, float startAngle, float sweepAngle, boolean middleAlign, boolean changeDirection, String text, int color) {
        // Skips any arc starting past 250 degrees, close to the ring's end at 261.
        if (startAngle > 250) {
            return;
        }

        pathArc.reset();
        float vOffset = 0;

        // A CW arc is drawn as given. Otherwise the arc is reversed so the text reads left to
        // right along the bottom. The two offsets, -30 and 50, both place the label outside the
        // ring line.
        if (changeDirection) {
            Path.Direction direction = getDirection(startAngle, sweepAngle);

            if (direction == Path.Direction.CW) {
                vOffset = -30;
                pathArc.addArc(circleRect, startAngle, sweepAngle);
            } else {
                vOffset = 50;
                pathArc.addArc(circleRect, startAngle + sweepAngle, -sweepAngle);
            }
        } else {
            pathArc.addArc(circleRect, startAngle, sweepAngle);
        }

        // The value named hOffset goes into the vertical-offset slot of Canvas.drawTextOnPath.
        // Without middleAlign it is 0, so day numbers sit on the path itself.
        float hOffset = middleAlign ? vOffset : 0;

        textPaint.setColor(color);

        canvas.drawTextOnPath(text, pathArc, 0, hOffset, textPaint);
    }

    /**
     * Defaults: period starts at -81 with sweep 60, and -81 + 30 < 0, so it is CW. Ovulatory
     * starts at 87 with sweep 84 and ends at 171, which is not above 200, so it is CCW and gets
     * reversed.
     */
    private Path.Direction getDirection(float startAngle, float sweepAngle) {
        if ((startAngle < 0 && startAngle + sweepAngle / 2 < 0) || (startAngle + sweepAngle > 200)) {
            return Path.Direction.CW;
        }

        return Path.Direction.CCW;
    }

    private void init() {
        pathArc = new Path();
        paintArc = new Paint();
        rectFArc = new RectF();

        paintArc.setAntiAlias(true);
        paintArc.setStrokeCap(Paint.Cap.ROUND);
        paintArc.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(2);
        // With CENTER alignment, drawTextOnPath centres each string on its path's midpoint, so a
        // number sits in the middle of its day's slot.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dpToPx(14));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircle.setColor(getResources().getColor(R.color.white));

        initDisplayText();

        updateParams();
    }

    private void initDisplayText() {
        periodText = getResources().getString(R.string.calendar_period);
        ovulaotryText = getResources().getString(R.string.calendar_ovulatory);

        // Only the period label is measured; its height sets the padding in onDraw.
        textPaint.getTextBounds(periodText, 0, periodText.length(), textBounds);
    }

    private void setCurrentMonth(Calendar month) {
        calendar = month;

        updateParams();
    }

    private void updateParams() {

        // Integer division: 342 / 28 = 12, so 28 days fill 336 of the 342 degrees. A cycle length
        // of 0 throws ArithmeticException.
        anglePerDay = 342 / menstrualCycle;

        invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reloads the label strings for the new configuration and remeasures them.
        initDisplayText();

        updateParams();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Twice the label height, half on each side, leaves room for labels drawn outside the
        // ring.
        final int padding = textBounds.height() * 2;

        int width = getWidth() - padding;
        int height = getHeight() - padding;

        // Ring thickness is one twentieth of the drawable width.
        float baseRectBorder = width / 20.0f;

        canvas.translate(padding / 2, padding / 2);
        canvas.save();

        paintArc.setStrokeWidth(baseRectBorder * 1f);
        paintArc.setColor(RING_BASE_COLOR);


        // Insetting by the stroke width keeps the stroke, which is centred on the oval, inside the
        // view.
        rectFArc.set(0 + baseRectBorder, 0 + baseRectBorder, width - baseRectBorder, height - baseRectBorder);
        rectFNumber.set(0 + baseRectBorder, 0 + baseRectBorder, width - baseRectBorder, height - baseRectBorder);
        canvas.drawArc(rectFArc, -81f, 342f, false, paintArc);

        // state 4: the cycle state is unknown, only the base ring is drawn
        if (mState != 4) {

            paintArc.setColor(OVULATORY_COLOR);
            paintArc.setStrokeWidth(baseRectBorder * STROKE_MULTIPLIER);

            // Defaults: -81 + 14 * 12 = 87, sweep 7 * 12 = 84, so the arc ends at 171.
            float startOvulatoryAngle = -81f + (startOvulatoryDate - 1) * anglePerDay;
            float orgOvulatoryAngle = anglePerDay * ovulatoryDays;
            // Clipped so that no arc runs past the ring's end at 261.
            float sweepOvulatoryAngle = (startOvulatoryAngle + orgOvulatoryAngle) > 261 ? (261 - startOvulatoryAngle) : orgOvulatoryAngle;

            canvas.drawArc(rectFArc, startOvulatoryAngle, sweepOvulatoryAngle, false, paintArc);

            paintArc.setColor(PERIOD_COLOR);
            // Defaults: starts at -81, sweep 5 * 12 = 60, so the arc ends at -21.
            float startPeriodAngle = -81f + (startPeriodDate - 1) * anglePerDay;
            float orgPeriodAngle = anglePerDay * periodDays;
            float sweepPeriodAngle = (startPeriodAngle + orgPeriodAngle) > 261 ? (261 - startPeriodAngle) : orgPeriodAngle;

            canvas.drawArc(rectFArc, startPeriodAngle, sweepPeriodAngle, false, paintArc);

            {
                // Insetting by 0.3 of the border moves the numbers onto a slightly smaller oval
                // than the coloured arcs.
                rectFNumber.inset(baseRectBorder * 0.30000004f, baseRectBorder * 0.30000004f);
                for (int i = 0; i < periodDays; i++) {
                    drawTextOnPath(canvas, rectFNumber, startPeriodAngle + i * anglePerDay, anglePerDay, false, false, Integer.toString(i + 1), Color.WHITE);
                }
            }

            drawTextOnPath(canvas, rectFArc, startPeriodAngle, sweepPeriodAngle, periodText, PERIOD_COLOR);

            {
                int lastDay = menstrualCycle - 1;
                // The last slot's start is startPeriodAngle + (cycle - 1) * anglePerDay. Defaults:
                // -81 + 27 * 12 = 243, which is still under the 250 cut-off.
                drawTextOnPath(canvas, rectFNumber, startPeriodAngle + lastDay * anglePerDay, anglePerDay, false, false, Integer.toString(menstrualCycle), CYCLE_NUMBER_COLOR);
            }

            // Middle of the ovulation day's slot: (14 - 0.5) * 12 - 81 = 81 degrees with the
            // defaults.
            float angleDrawOvulatory = UiHelper.toRadians((ovulatoryDate - 0.5f) * anglePerDay + -81f);

            // The radius width / 2 - border matches the centre line of rectFArc, so the dot sits
            // on the ring.
            float xCircle = UiHelper.polarX(width / 2, width / 2 - baseRectBorder, angleDrawOvulatory);
            float yCircle = UiHelper.polarY(height / 2, height / 2 - baseRectBorder, angleDrawOvulatory);

            canvas.drawCircle(xCircle, yCircle, width / 35.0f, paintCircle);
            float offsetOvulatoryText = 9;
            {
                // The shift happens only when the period arc ends past the ovulatory start. The
                // start then moves by 9 plus the overlap: a period ending at 100 against a start
                // of 87 moves the label to 109 and cuts its sweep by 22.
                float lastPeriodDrawAngle = (startPeriodAngle + sweepPeriodAngle);
                if (lastPeriodDrawAngle > startOvulatoryAngle) {
                    offsetOvulatoryText += lastPeriodDrawAngle - startOvulatoryAngle;
                    startOvulatoryAngle += offsetOvulatoryText;
                    sweepOvulatoryAngle -= offsetOvulatoryText;
                }
            }
            drawTextOnPath(canvas, rectFArc, startOvulatoryAngle, sweepOvulatoryAngle, ovulaotryText, OVULATORY_COLOR);

            canvas.restore();
        }
    }

    private float translateAngle(float angle) {
        float offset;

        if (angle > -90) {
            offset = 90;
        } else {
            offset = 450;
        }

        return angle + offset;
    }

    public void setPeriodDays(int periodDays) {
        this.periodDays = periodDays;
        updateParams();
    }

    public void setStartPeriodDate(int startPeriodDate) {
        this.startPeriodDate = startPeriodDate;
        invalidate();
    }

    public void setStartOvulatoryDate(int startOvulatoryDate) {
        this.startOvulatoryDate = startOvulatoryDate;
        invalidate();
    }

    public void setOvulatoryDays(int ovulatoryDays) {
        this.ovulatoryDays = ovulatoryDays;
        invalidate();
    }

    public float getAnglePerDay() {
        return anglePerDay;
    }



    public void setOvulatoryDate(int ovulatoryDate) {
        this.ovulatoryDate = ovulatoryDate;
        invalidate();
    }

    public void setMenstrualCycle(int menstrualCycle) {
        this.menstrualCycle = menstrualCycle;
        updateParams();
    }

    public void setState(int state) {
        // Redraws only when the state actually changes.
        if (mState == state) {
            return;
        }

        mState = state;
        invalidate();
    }

}

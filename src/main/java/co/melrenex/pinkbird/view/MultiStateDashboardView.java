/*
 * Draws a square circular dashboard: coloured arcs on a ring with curved labels, a filled centre
 * circle holding up to five rows of text, a triangular pointer on the circle's edge, and short
 * texts laid along the ring. Public setters only store data in ArcState, CenterCircleState and
 * ArcPointerState objects. onMeasure calls invalidateDrawParameters, which lays out four shared
 * RectF objects from the side length and then rebuilds the pointer path. onDraw paints arcs, then
 * the centre, then the pointer, then the dial texts, so later layers cover earlier ones. Angles
 * are in degrees as Canvas.drawArc takes them: 0 points right and positive angles turn clockwise
 * on screen.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

import co.melrenex.pinkbird.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MultiStateDashboardView extends View {

  public static final String TAG = "dashboard";
  /**
   * Default angle range; MIN_ANGLE is also the lower clamp for label paths in drawArcLabel.
   */
  private static final int MAX_ANGLE = 261;
  private static final int MIN_ANGLE = -81;

  private static final int DEFAULT_ARC_LABEL_TEXT_SIZE = 12;
  public static final boolean DEBUG_DRAW = false;

  public static final int TOP_TEXT = 0;
  public static final int CENTER_SMALL_TEXT = 1;
  public static final int CENTER_LARGE_TEXT = 2;
  public static final int BOTTOM_TEXT = 3;
  public static final int BOTTOM_TEXT2 = 4;
  /**
   * Fraction of the centre circle's height at which each row's vertical centre sits, indexed by
   * the text-position constants above; CENTER_LARGE_TEXT at 0.5 sits in the exact middle.
   */
  public static final float CENTER_TEXT_VERTICAL_RELATIVE_POSITION[] = {
      0.15f, 0.35f, 0.5f, 0.8f, 0.88f
  };

  private float baseArcRadius;
  private DisplayMetrics displayMetrics;

  private TextPaint textPaint;
  private Paint arcPaint;
  private Paint circlePaint;
  private Path pointerPath;
  private Path pathArc;

  private RectF baseArcRect;
  private RectF arcLabelRect;

  private RectF contentRect;
  private RectF centerCircleRect;

  private int arcLabelTextSize;
  private int angleRangeMin;
  private int angleRangeMax;
  private ArcPointerState arcPointerState;
  private CenterCircleState centerState;
  private SparseArray<ArcState> arcStates;
  private SparseArray<BaseArcState> dialTextStates;
  /**
   * Stroke width as a fraction of the side length; with the 0.06 default, a 500 px view gets a 30
   * px ring.
   */
  private float baseArcStrokeSizeRatio;
  private int baseArcStrokeSize;
  private Paint testPaint;
  private float centerCircleRadiusRatio;

  public MultiStateDashboardView(Context context) {
    super(context);
    // The range fields are set before init because init reads them back as the defaults for the
    // styled attributes.
    angleRangeMin = MIN_ANGLE;
    angleRangeMax = MAX_ANGLE;
    pointerPath = new Path();
    pathArc = new Path();
    init(null, 0);
  }

  public MultiStateDashboardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.angleRangeMin = MIN_ANGLE;
    this.angleRangeMax = MAX_ANGLE;
    pointerPath = new Path();
    pathArc = new Path();
    init(attrs, 0);
  }

  public MultiStateDashboardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.angleRangeMin = MIN_ANGLE;
    this.angleRangeMax = MAX_ANGLE;
    pointerPath = new Path();
    pathArc = new Path();
    init(attrs, defStyle);
  }

  /**
   * Keyed by id, so an existing id is replaced; no redraw is requested here, and the change
   * appears on the next draw.
   */
  public MultiStateDashboardView addDialTextState(int dialTextId, BaseArcState dialTextState) {
    this.dialTextStates.put(dialTextId, dialTextState);
    return this;
  }

  public void clearArcState() {
    this.arcStates.clear();
  }

  public void clearCenterText() {
    this.centerState.resetText();
  }

  public void clearDialText() {
    this.dialTextStates.clear();
  }

  /**
   * The pointer's draw state holds this same Path object, so resetting it empties the drawn
   * pointer without discarding the draw state.
   */
  public void clearPointer() {
    this.arcPointerState.setStartAngle(angleRangeMin);
    this.arcPointerState.setSweepAngle(0);
    pointerPath.reset();
    postInvalidate();
  }

  public ArcState getArcState(int arcStateId) {
    return arcStates.get(arcStateId);
  }

  /**
   * The arc's id is its key, so putting a second arc with the same id replaces the first.
   * updateArcDrawState gives the new arc its default thickness, label size and layout rects before
   * the redraw.
   */
  public MultiStateDashboardView putArcState(ArcState arcState) {
    arcStates.put(arcState.getId(), arcState);
    updateArcDrawState();
    postInvalidate();
    return this;
  }

  public MultiStateDashboardView rmDialTextState(int dialTextId) {
    this.dialTextStates.remove(dialTextId);
    return this;
  }

  public MultiStateDashboardView setCenterCircleColor(int color) {
    this.centerState.setBackgroundColor(color);
    return this;
  }

  /**
   * textIndex must be one of the five positions registered in init; any other key yields a null
   * text state and a NullPointerException.
   */
  public MultiStateDashboardView setCenterText(int textIndex, String text) {
    this.centerState.getTextState(textIndex).setText(text);
    return this;
  }

  public MultiStateDashboardView setCenterTextSize(@CenterTextPosition int textIndex,
      int textSize) {
    this.centerState.getTextState(textIndex).setTextSize(textSize);
    return this;
  }

  public MultiStateDashboardView setCenterTextColor(int color) {
    // Loops over indices 0 through BOTTOM_TEXT2, the five rows created in init.
    for (int i = 0; i <= BOTTOM_TEXT2; i++) {
      setCenterTextColor(i, color);
    }
    return this;
  }

  public MultiStateDashboardView setPointer(float startAngle, float sweepAngle) {
    return setPointer(startAngle, sweepAngle, 0);
  }

  public MultiStateDashboardView setCenterTextColor(@CenterTextPosition int textIndex, int color) {
    this.centerState.getTextState(textIndex).setColor(color);
    return this;
  }

  /**
   * A colour of 0 leaves the pointer drawn in the centre circle's colour (see drawPointer). The
   * path is rebuilt only once the view has a measured width.
   */
  public MultiStateDashboardView setPointer(float startAngle, float sweepAngle, int color) {
    this.arcPointerState.setStartAngle(startAngle)
        .setSweepAngle(sweepAngle)
        .setColor(color);
    invalidateDrawParameters();
    return this;
  }

  /**
   * Binary search on text size within [low, high] until the interval is narrower than precision;
   * it returns low, the largest size that has been tried and found to fit. With maxLines of 1 no
   * layout is built, lineCount stays 1, and only the width comparison steers the search. Example:
   * low 0, high 40, target 100 px, text measuring 4 px per size unit; mid 20 gives 80 px, so
   * search [20,40]; mid 30 gives 120 px, so [20,30]; mid 25 gives exactly 100 and returns 25. The
   * paint is left at the last size tried.
   */
  private static float getAutoFitTextSize(CharSequence text, final TextPaint paint,
      float targetWidth, int maxLines, float low,
      float high, float precision, DisplayMetrics displayMetrics) {
    float mid = (low + high) / 2.0f;
    int lineCount = 1;
    StaticLayout layout = null;

    // COMPLEX_UNIT_PX returns mid unchanged, so the paint size is the candidate size in pixels.
    paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));

    // Multi-line mode wraps the text at targetWidth and counts lines to decide whether the size is
    // too large or too small.
    if (maxLines != 1) {
      layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL,
          1.0F, 0.0F, true);
      lineCount = layout.getLineCount();
    }

    if (lineCount > maxLines) {
      // too high
      if ((high - low) < precision) {
        return low;
      } else {
        return getAutoFitTextSize(text, paint, targetWidth, maxLines, low, mid, precision,
            displayMetrics);
      }
    } else if (lineCount < maxLines) {
      return getAutoFitTextSize(text, paint, targetWidth, maxLines, mid, high, precision,
          displayMetrics);
    } else {
      // The line count matches, so the widest line decides which half of the interval to keep.
      float maxLineWidth = 0;
      if (maxLines == 1) {
        maxLineWidth = paint.measureText(text, 0, text.length());
      } else {
        for (int i = 0; i < lineCount; i++) {
          if (layout.getLineWidth(i) > maxLineWidth) {
            maxLineWidth = layout.getLineWidth(i);
          }
        }
      }
      if ((high - low) < precision) {
        return low;
      } else if (maxLineWidth > targetWidth) {
        return getAutoFitTextSize(text, paint, targetWidth, maxLines, low, mid, precision,
            displayMetrics);
      } else if (maxLineWidth < targetWidth) {
        return getAutoFitTextSize(text, paint, targetWidth, maxLines, mid, high, precision,
            displayMetrics);
      } else {
        return mid;
      }
    }
  }

  /**
   * Worked layout for size 500, label size 12 and the default ratios. The stroke is 30 px. The
   * label ring is inset 10.8 to 10.8..489.2, and the arc centre line is inset a further 12 + 15 to
   * 37.8..462.2. The centre circle inset is round(500 * 0.3) / 2 + 10.8 = 85.8, which gives a
   * diameter of 328.4.
   */
  private void calculateMeasurements(final int size) {

    // baseArcRadius is only assigned here.
    baseArcRadius = ((float) size) / 2f;

    baseArcStrokeSize = Math.round(size * baseArcStrokeSizeRatio);

    // Layout the rects for the arc and the oval meter rings
    contentRect.set(0, 0, size, size);

    // Each rect is copied from the enclosing one and then inset, so the order of these blocks
    // matters.
    arcLabelRect.set(contentRect);
    float arc_label_inset = 0.9f * arcLabelTextSize;
    arcLabelRect.inset(arc_label_inset, arc_label_inset);

    baseArcRect.set(arcLabelRect);
    // The arc rect is the stroke's centre line, so half the stroke plus one label height keeps the
    // stroke clear of the label ring.
    float arc_inset = arcLabelTextSize + baseArcStrokeSize / 2f;
    baseArcRect.inset(arc_inset, arc_inset);

    centerCircleRect.set(contentRect);
    // Math.round returns an int here, so the halving is integer division and drops a half pixel
    // for odd widths.
    float center_circle_inset =
        Math.round(contentRect.width() * (1 - 2 * centerCircleRadiusRatio)) / 2
            + arc_label_inset;
    centerCircleRect.inset(center_circle_inset, center_circle_inset);
    // Arcs hold references to these same rects; this pass also fills in defaults for arcs added
    // since the last one.
    updateArcDrawState();
  }

  /**
   * Builds a triangle whose base lies just inside the centre circle's edge and whose apex points
   * outward at the middle of the pointer's sweep. Only the TRIANGLE type is handled; for any other
   * type the draw state is left unchanged.
   */
  private void calculatePointerDrawParameters() {
    ArcPointerState.PointerDrawState pointerDrawState = null;
    switch (arcPointerState.pointerType) {
      case ArcPointerState.TRIANGLE:
        float pointerWidth = baseArcStrokeSize * 0.75f;
        // The radius is one pixel under the circle's radius so the base corners sit inside the
        // filled circle.
        float pointerRadius = centerCircleRect.width() / 2 - 1;
        float pointerHeight = pointerWidth;
        float pointerArcLength = pointerRadius + pointerHeight;

        // A zero or negative sweep returns without touching the path, so the previously built
        // pointer stays as it was.
        if (arcPointerState.getSweepAngle() <= 0) {
          break;
        }

        double startAngleInRadians = Math
            .toRadians(
                arcPointerState.getStartAngle() + arcPointerState.getSweepAngle() / 2);
        //calculate arc end point
        PointF center = new PointF();
        center.x = centerCircleRect.centerX() + (float) (pointerArcLength * Math
            .cos(startAngleInRadians));
        center.y = centerCircleRect.centerY() + (float) (pointerArcLength * Math
            .sin(startAngleInRadians));
        //triangle angle
        float pointerTriangleAngle = 60;
        // Despite its name, this value is a length: tan(30 degrees) times the height is half the
        // base of an equilateral triangle. With a 30 px stroke, the height is 22.5 and the half
        // base is about 13.
        double pointerTriangleHalfAngleInRadians =
            Math.tan(Math.toRadians(pointerTriangleAngle / 2)) * pointerWidth;
        // asin(half base / radius) turns the half base into an angular offset on the circle. For
        // 13 / 163.2 that is about 0.08 rad, roughly 4.6 degrees on each side of the midpoint.
        double startAngle = Math
            .asin(pointerTriangleHalfAngleInRadians / pointerRadius);
        startAngle = startAngleInRadians - startAngle;
        PointF start = new PointF();
        start.x = centerCircleRect.centerX() + (float) (pointerRadius * Math.cos(startAngle));
        start.y = centerCircleRect.centerY() + (float) (pointerRadius * Math.sin(startAngle));

        double endAngle = Math
            .asin(pointerTriangleHalfAngleInRadians / pointerRadius);
        endAngle = startAngleInRadians + endAngle;
        PointF end = new PointF();
        end.x = centerCircleRect.centerX() + (float) (pointerRadius * Math.cos(endAngle));
        end.y = centerCircleRect.centerY() + (float) (pointerRadius * Math.sin(endAngle));
        pointerPath.reset();
        pointerPath.moveTo(start.x, start.y);
        pointerPath.lineTo(center.x, center.y);
        pointerPath.lineTo(end.x, end.y);
        pointerPath.close();

        pointerDrawState = new ArcPointerState.PointerDrawState();
        pointerDrawState.setPointerPath(pointerPath);
        break;
    }
    if (pointerDrawState != null) {
      arcPointerState.setDrawState(pointerDrawState);
    }
  }

  /**
   * A thickness of 0 keeps whatever stroke width the shared paint already has. An arc with no
   * positive sweep draws neither its stroke nor its label.
   */
  private void drawArc(Canvas canvas, Paint paint, ArcState arcState) {
    if (arcState.getThickness() > 0) {
      paint.setStrokeWidth(arcState.getThickness());
    }
    if (arcState.getSweepAngle() > 0) {
      paint.setColor(arcState.getColor());
      canvas.drawArc(arcState.getDrawState().getArcOvalRect(), arcState.getStartAngle(),
          arcState.getSweepAngle(), false, paint);
      drawArcLabel(canvas, textPaint, arcState);
    }
  }

  /**
   * Draws the label along the label ring. If the text is wider than the arc, the path is stretched
   * to the text's angular width so that drawTextOnPath does not cut the text off at the path's
   * end.
   */
  private void drawArcLabel(final Canvas canvas, final Paint paint, ArcState arcState) {
    if (TextUtils.isEmpty(arcState.getLabel())) {
      return;
    }
    // A label size or label colour of 0 falls back to the view's label size or the arc's own
    // colour.
    float textSize = arcState.getLabelTextSize() != 0 ? arcState.getLabelTextSize()
        : arcLabelTextSize;
    paint.setTextSize(textSize);

    float startAngle = arcState.getStartAngle();
    float sweepAngle = arcState.getSweepAngle();

    int textColor = arcState.getLabelColor() != 0 ? arcState.getLabelColor()
        : arcState.getColor();
    paint.setColor(textColor);

    float arcLabelRadius = arcState.getDrawState().getArcLabelOvalRect().width() / 2;
    // Arc length in pixels is radius times sweep in radians; for example 239.2 * 1.571 gives about
    // 376 px for a 90 degree arc.
    float arcLength = (float) (arcLabelRadius * Math.toRadians(sweepAngle));

    float labelWidth = paint.measureText(arcState.getLabel());
    float revisedAngle = 0;
    if (labelWidth > arcLength) {
      // revisedAngle is half the label's angular width in degrees.
      double radianAngle = labelWidth / arcLabelRadius;
      revisedAngle = (float) Math.toDegrees(radianAngle) / 2;
    }

    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    float yAxisDelta;
    Path.Direction direction = getDirection(startAngle, sweepAngle);
    // For CCW, the path is reversed: it starts at the arc's end (plus revisedAngle) with a
    // negative sweep. For example, start 60 and sweep 60 become start 120 and sweep -60.
    if (Path.Direction.CCW == direction) {
      startAngle = startAngle + sweepAngle + revisedAngle;
      sweepAngle = (sweepAngle + revisedAngle) * -1;
      // The vertical text offset differs between the two path directions: descent on the reversed
      // path, text size minus twice the descent on the forward one.
      yAxisDelta = fontMetrics.descent;
    } else {
      startAngle = Math.max(MIN_ANGLE, startAngle - revisedAngle);
      sweepAngle = sweepAngle + revisedAngle;
      yAxisDelta = textSize - 2 * fontMetrics.descent;

    }

    // The sweep is checked again after adjustment. If the label is still longer than the path, the
    // sweep becomes the label's full angle, keeping its sign.
    if (labelWidth > (float) (arcLabelRadius * Math.toRadians(Math.abs(sweepAngle)))) {
      double labelRadianAngle = labelWidth / arcLabelRadius;
      sweepAngle = Math.signum(sweepAngle) * (float) (Math.toDegrees(labelRadianAngle));
    }
    pathArc.reset();
    pathArc.addArc(arcState.getDrawState().getArcLabelOvalRect(), startAngle, sweepAngle);
    canvas.drawTextOnPath(arcState.getLabel(), pathArc, 0, yAxisDelta, paint);
  }

  /**
   * Iterates by index over the SparseArray, so arcs are drawn in ascending id order and higher ids
   * paint over lower ones.
   */
  private void drawArcs(Canvas canvas) {
    for (int i = 0; i < arcStates.size(); i++) {
      int key = arcStates.keyAt(i);
      ArcState arcState = arcStates.get(key);
      if (arcState.getDrawState() == null) {
        continue;
      }
      drawArc(canvas, arcPaint, arcState);
    }
  }

  private void drawCenter(Canvas canvas) {
    drawCenterCircle(canvas);
    drawCenterText(canvas);
  }

  private void drawCenterCircle(Canvas canvas) {
    this.circlePaint.setColor(centerState.getBackgroundColor());
    canvas.drawCircle(centerCircleRect.centerX(), centerCircleRect.centerY(),
        centerCircleRect.width() / 2, circlePaint);
  }

  /**
   * Each non-empty row is centred horizontally and placed at its fraction of the circle's height.
   * Rows cleared to null or set to "" are skipped.
   */
  private void drawCenterText(Canvas canvas) {
    float circleWidth = this.centerCircleRect.width();
    if (circleWidth <= 0) {
      return;
    }
    float centerX = this.centerCircleRect.centerX();
    SparseArray<CenterCircleState.CenterTextState> centerTextStates = this.centerState.textStates;
    for (int i = 0; i < centerTextStates.size(); i++) {
      int key = centerTextStates.keyAt(i);
      CenterCircleState.CenterTextState centerTextState = centerTextStates.get(key);
      if (TextUtils.isEmpty(centerTextState.getText())) {
        continue;
      }
      // Allowed width shrinks with distance from the middle. A row at 0.15 gets 0.65 of the
      // diameter (about 213 px for 328.4); the middle row gets the full diameter.
      float textWidthInCircle = circleWidth * (1 - Math
          .abs(0.5f - centerTextState.getVerticalRelativePosition()));
      float textCenterY =
          centerCircleRect.top + (centerCircleRect.height() * centerTextState
              .getVerticalRelativePosition());
      drawText(canvas, centerTextState, textPaint, textWidthInCircle, centerX, textCenterY);
    }
  }

  /**
   * textPaint is shared with the arc labels and centre text, so its colour, size and typeface are
   * saved and restored around this call. A dial colour of 0 keeps the paint's current colour.
   */
  private void drawDialText(Canvas canvas, TextPaint paint, DialTextDrawState dialTextDrawState) {
    if (TextUtils.isEmpty(dialTextDrawState.getText())) {
      return;
    }
    int oldColor = paint.getColor();
    float oldTextSize = paint.getTextSize();
    Typeface typeface = paint.getTypeface();
    if (dialTextDrawState.getColor() != 0) {
      paint.setColor(dialTextDrawState.getColor());
    }
    // Text at 0.71 of the stroke width fits inside the ring; the path runs along baseArcRect, the
    // stroke's centre line.
    paint.setTextSize(baseArcStrokeSize * 0.71f);
    pathArc.reset();
    pathArc.addArc(baseArcRect, dialTextDrawState.getStartAngle(),
        dialTextDrawState.getSweepAngle());
    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    // Half the text size minus the descent moves the glyphs down so they sit roughly centred on
    // the stroke's centre line.
    float deltaY = paint.getTextSize() / 2 - fontMetrics.descent;
    canvas.drawTextOnPath(dialTextDrawState.getText(), pathArc, 0, deltaY, paint);
    paint.setColor(oldColor);
    paint.setTextSize(oldTextSize);
    paint.setTypeface(typeface);
  }

  private void drawDialTexts(Canvas canvas) {
    for (int i = 0; i < dialTextStates.size(); i++) {
      int key = dialTextStates.keyAt(i);
      BaseArcState baseArcState = dialTextStates.get(key);
      // Only DialTextDrawState entries carry text; other BaseArcState entries in this array are
      // ignored.
      if (baseArcState instanceof DialTextDrawState) {
        drawDialText(canvas, textPaint, (DialTextDrawState) baseArcState);
      }
    }
  }

  /**
   * circlePaint still holds the centre background colour from drawCenterCircle, which runs earlier
   * in onDraw. That colour is used unless syncing is on and the pointer has a non-zero colour of
   * its own.
   */
  private void drawPointer(Canvas canvas) {
    if (arcPointerState.isValid()) {
      int color = circlePaint.getColor();
      if (arcPointerState.isSyncColorWithCenter() && arcPointerState.getColor() != 0) {
        circlePaint.setColor(arcPointerState.getColor());
      }
      canvas.drawPath(arcPointerState.getDrawState().getPointerPath(), circlePaint);
      // Restores the colour so the next drawCenterCircle starts from the same state.
      circlePaint.setColor(color);
    }
  }

  private void drawText(Canvas canvas, CenterCircleState.CenterTextState centerTextState,
      TextPaint textPaint, float textWidthInCircle, float centerX, float centerY) {
    textPaint.setColor(centerTextState.getColor());
    textPaint.setTextSize(centerTextState.getTextSize());
    float textWidth = textPaint.measureText(centerTextState.getText());
    // Keeps an 8% margin inside the allowed width.
    textWidthInCircle = textWidthInCircle * 0.92f;
    if (textWidth > textWidthInCircle) {
      // Searches sizes from 0 up to the configured size, so auto-fit only ever shrinks text.
      float autoTextSize = getAutoFitTextSize(centerTextState.getText(), textPaint,
          textWidthInCircle, 1, 0, centerTextState.getTextSize(), 0.5f, displayMetrics);
      textPaint.setTextSize(autoTextSize);
    }
    // Drops the baseline by half the text size so the row sits roughly centred on centerY;
    // horizontal centring comes from Align.CENTER set in init.
    centerY += textPaint.getTextSize() / 2;
    canvas.drawText(centerTextState.getText(), centerX, centerY, textPaint);
  }

  /**
   * Chooses CW for arcs centred above the horizontal on the right, or ending past 200 degrees;
   * every other arc gets CCW. Example: start -81 and sweep 90 give a midpoint of -36, so CW; start
   * 60 and sweep 60 end at 120, so CCW.
   */
  private Path.Direction getDirection(float startAngle, float sweepAngle) {
    if ((startAngle < 0 && startAngle + sweepAngle / 2 < 0)
        || (startAngle + sweepAngle > 200)) {
      return Path.Direction.CW;
    }
    return Path.Direction.CCW;
  }

  private void init(AttributeSet attrs, int defStyle) {
    // Load attributes
    final TypedArray a = getContext().obtainStyledAttributes(
        attrs, R.styleable.MultiStateDashboardView, defStyle, 0);
    // Attribute fractions are read with base 1, so a value of 6% comes back as 0.06.
    angleRangeMin = a.getInt(R.styleable.MultiStateDashboardView_angle_min, angleRangeMin);
    angleRangeMax = a.getInt(R.styleable.MultiStateDashboardView_angle_max, angleRangeMax);
    baseArcStrokeSizeRatio = a
        .getFraction(R.styleable.MultiStateDashboardView_arc_thickness_ratio, 1, 1, 0.06f);
    centerCircleRadiusRatio = a
        .getFraction(R.styleable.MultiStateDashboardView_center_circle_radius_ratio, 1, 1, 0.35f);
    arcLabelTextSize = a.getDimensionPixelSize(R.styleable.MultiStateDashboardView_arc_label_size,
        DEFAULT_ARC_LABEL_TEXT_SIZE);
    // The TypedArray must be recycled once its values are read.
    a.recycle();

    arcStates = new SparseArray<>();
    dialTextStates = new SparseArray<>();
    centerState = new CenterCircleState();
    contentRect = new RectF();
    arcLabelRect = new RectF();
    baseArcRect = new RectF();
    centerCircleRect = new RectF();
    arcPointerState = new ArcPointerState();

    // Centre alignment here is what lets drawText place rows around centerX.
    textPaint = new TextPaint();
    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setStyle(Paint.Style.FILL);

    arcPaint = new Paint();
    arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    // Round caps extend each arc past its sweep by half the stroke width.
    arcPaint.setStrokeCap(Paint.Cap.ROUND);
    arcPaint.setStyle(Paint.Style.STROKE);

    circlePaint = new Paint();
    circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

    // The five rows must be registered here; setCenterText and the related setters look them up by
    // position and do not create them.
    this.centerState
        .putTextState(TOP_TEXT, new CenterCircleState.CenterTextState());
    this.centerState
        .putTextState(CENTER_SMALL_TEXT, new CenterCircleState.CenterTextState());
    this.centerState
        .putTextState(CENTER_LARGE_TEXT, new CenterCircleState.CenterTextState());
    this.centerState
        .putTextState(BOTTOM_TEXT, new CenterCircleState.CenterTextState());
    this.centerState
        .putTextState(BOTTOM_TEXT2, new CenterCircleState.CenterTextState());

    displayMetrics = getResources().getDisplayMetrics();
    // Sample data is shown only in the layout editor preview.
    if (isInEditMode()) {
      setupViews(this);
    }
  }

  private void setupViews(MultiStateDashboardView dashboardView) {
    dashboardView
        .putArcState(new ArcState.StateBuilder()
            .setId(100)
            .setColor(Color.parseColor("#DAE4FF"))
            .setStartAngle(MIN_ANGLE)
            .setSweepAngle(341)
            .build())
        .putArcState(new ArcState.StateBuilder()
            .setId(150)
            .setColor(Color.parseColor("#FF6A66"))
            .setStartAngle(MIN_ANGLE)
            .setSweepAngle(90)
            .setLabel("MENTRUAL PERIOD")
            .build())
        .putArcState(new ArcState.StateBuilder()
            .setId(200)
            .setColor(Color.parseColor("#07C9D5"))
            .setStartAngle(60)
            .setSweepAngle(60)
            .setLabel("FERTILE WINDOW")
            .build())
    ;

    dashboardView.setCenterCircleColor(Color.parseColor("#FF6A66"));
    dashboardView.setCenterText(TOP_TEXT, "FRI. 15 September");
    dashboardView.setCenterText(CENTER_SMALL_TEXT, "Fertile Window");
    dashboardView.setCenterText(CENTER_LARGE_TEXT, "Day 2");
    dashboardView.setCenterText(BOTTOM_TEXT, "Have chance of getting period");
    dashboardView.setCenterText(BOTTOM_TEXT2, "");
    dashboardView.setCenterTextColor(Color.WHITE);

    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

    dashboardView.setCenterTextSize(CENTER_LARGE_TEXT,
        TypedValue
            .complexToDimensionPixelSize(45, displayMetrics));
    dashboardView.setCenterTextSize(CENTER_SMALL_TEXT,
        TypedValue
            .complexToDimensionPixelSize(14, displayMetrics));
    dashboardView.setCenterTextSize(TOP_TEXT,
        TypedValue
            .complexToDimensionPixelSize(10, displayMetrics));
    dashboardView.setCenterTextSize(BOTTOM_TEXT,
        TypedValue
            .complexToDimensionPixelSize(10, displayMetrics));
    dashboardView.setCenterTextSize(BOTTOM_TEXT2,
        TypedValue
            .complexToDimensionPixelSize(10, displayMetrics));
    dashboardView.setPointer(MIN_ANGLE, 15);
    dashboardView
        .addDialTextState(1, new DialTextDrawState().setText("1").setColor(Color.WHITE)
            .setStartAngle(-80).setSweepAngle(15))
        .addDialTextState(2, new DialTextDrawState().setText("2").setColor(Color.WHITE)
            .setStartAngle(-50).setSweepAngle(15))
        .addDialTextState(3, new DialTextDrawState().setText("3").setColor(Color.WHITE)
            .setStartAngle(-10).setSweepAngle(15))
        .addDialTextState(4, new DialTextDrawState().setText("4").setColor(Color.WHITE)
            .setStartAngle(10).setSweepAngle(15));
  }

  /**
   * Zero thickness and zero label size are replaced with the view's current values. Once filled
   * in, they no longer equal 0, so later passes keep them after a resize. Every arc receives the
   * view's own RectF objects by reference rather than copies.
   */
  private void updateArcDrawState() {
    for (int i = 0; i < arcStates.size(); i++) {
      int key = arcStates.keyAt(i);
      ArcState arcState = arcStates.get(key);
      if (arcState.getThickness() == 0) {
        arcState.setThickness(baseArcStrokeSize);
      }
      if (arcState.getLabelTextSize() == 0) {
        arcState.setLabelTextSize(arcLabelTextSize);
      }
      if (arcState.getDrawState() == null) {
        arcState.setDrawState(new ArcInnerDrawState());
      }
      arcState.getDrawState().setArcOvalRect(baseArcRect);
      arcState.getDrawState().setArcLabelOvalRect(arcLabelRect);
    }
  }

  /**
   * Does nothing until the view has been measured. Layout runs before the pointer because the
   * pointer reads centerCircleRect and baseArcStrokeSize. postInvalidate may be called from any
   * thread.
   */
  public void invalidateDrawParameters() {
    if (getMeasuredWidth() > 0) {
      calculateMeasurements(getMeasuredWidth());
      calculatePointerDrawParameters();
      postInvalidate();
    }
  }

  /**
   * The drawing order sets the layering: arcs first, then the centre circle and its text, then the
   * pointer, with dial texts on top.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawArcs(canvas);
    drawCenter(canvas);
    drawPointer(canvas);
    drawDialTexts(canvas);
  }

  /**
   * Padding only raises the minimum size; drawing still uses the full square starting at (0,0).
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The view is square, sized to the smaller of the two default sizes
    int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
    int w = getDefaultSize(minw, widthMeasureSpec);

    int minh = getPaddingBottom() + getPaddingTop() + getSuggestedMinimumHeight();
    int h = getDefaultSize(minh, heightMeasureSpec);

    // The smaller side wins, so the view is always square.
    w = Math.min(w, h);
    h = w;
    setMeasuredDimension(w, h);
    // Must follow setMeasuredDimension, because it reads getMeasuredWidth.
    invalidateDrawParameters();
  }

  /**
   * Source-retained marker for the five text positions; it declares no value list.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface CenterTextPosition {

  }

  static class ArcPointerState extends BaseArcState {

    /**
     * The only pointer type that calculatePointerDrawParameters handles; pointerType is always set
     * to it.
     */
    static final int TRIANGLE = 692;

    private PointerDrawState drawState;
    /**
     * When true and the pointer has a non-zero colour, that colour is used; otherwise the pointer
     * takes the centre circle's colour.
     */
    private boolean syncColorWithCenter = true;
    private int pointerType = TRIANGLE;

    public PointerDrawState getDrawState() {
      return drawState;
    }

    boolean isSyncColorWithCenter() {
      return syncColorWithCenter;
    }

    /**
     * False until a TRIANGLE path has been built with a positive sweep.
     */
    public boolean isValid() {
      return drawState != null && drawState.getPointerPath() != null;
    }

    public void setDrawState(PointerDrawState drawState) {
      this.drawState = drawState;
    }

    public void setSyncColorWithCenter(boolean syncColorWithCenter) {
      this.syncColorWithCenter = syncColorWithCenter;
    }

    public static class PointerDrawState {

      private Path pointerPath;

      public Path getPointerPath() {
        return pointerPath;
      }

      public void setPointerPath(Path pointerPath) {
        this.pointerPath = pointerPath;
      }
    }
  }

  /**
   * Holds the two rects an arc is drawn on: the stroke's centre-line oval and the label oval.
   */
  private static class ArcInnerDrawState {

    private RectF arcLabelOvalRect;
    private RectF arcOvalRect;

    public RectF getArcLabelOvalRect() {
      return arcLabelOvalRect;
    }

    public RectF getArcOvalRect() {
      return arcOvalRect;
    }

    public void setArcLabelOvalRect(RectF arcLabelOvalRect) {
      this.arcLabelOvalRect = arcLabelOvalRect;
    }

    public void setArcOvalRect(RectF arcOvalRect) {
      this.arcOvalRect = arcOvalRect;
    }
  }

  /**
   * Text drawn along the ring's centre line between its start and sweep angles; the text is
   * skipped when empty.
   */
  public static class DialTextDrawState extends BaseArcState {

    private String text;

    public String getText() {
      return text;
    }

    public DialTextDrawState setText(String text) {
      this.text = text;
      return this;
    }
  }

  /**
   * One coloured segment of the ring. Its id is the key in the view's array, so ids must differ
   * between arcs.
   */
  public static class ArcState extends BaseArcState {

    private ArcInnerDrawState drawState;
    private String label;
    private int labelColor;
    private int labelTextSize;
    private int thickness;
    /**
     * -1 marks an unset id; build rejects it.
     */
    private int id = -1;

    /**
     * The private constructor means instances come only from StateBuilder.
     */
    private ArcState() {
    }

    public ArcInnerDrawState getDrawState() {
      return drawState;
    }

    public int getId() {
      return id;
    }

    public String getLabel() {
      return label;
    }

    public int getLabelColor() {
      return labelColor;
    }

    public int getLabelTextSize() {
      return labelTextSize;
    }

    public int getThickness() {
      return thickness;
    }

    protected void setDrawState(
        ArcInnerDrawState drawState) {
      this.drawState = drawState;
    }

    public void setLabel(String label) {
      this.label = label;
    }

    public void setLabelTextSize(int labelTextSize) {
      this.labelTextSize = labelTextSize;
    }

    protected void setThickness(int thickness) {
      this.thickness = thickness;
    }

    /**
     * Writes straight into a single ArcState, so calling build twice returns the same object.
     */
    public static class StateBuilder {

      private ArcState arcState;

      public StateBuilder() {
        arcState = new ArcState();
      }

      public ArcState build() {
        if (arcState.getId() == -1) {
          throw new IllegalArgumentException("ArcState id must be set a global unique number");
        }
        return arcState;
      }

      public StateBuilder setColor(int color) {
        arcState.setColor(color);
        return this;
      }

      public StateBuilder setId(int id) {
        arcState.id = id;
        return this;
      }

      public StateBuilder setLabel(String label) {
        arcState.label = label;
        return this;
      }

      public StateBuilder setLabelColor(int labelColor) {
        arcState.labelColor = labelColor;
        return this;
      }

      public StateBuilder setLabelTextSize(int labelTextSize) {
        arcState.labelTextSize = labelTextSize;
        return this;
      }

      public StateBuilder setStartAngle(int startAngle) {
        arcState.setStartAngle(startAngle);
        return this;
      }

      public StateBuilder setSweepAngle(int sweepAngle) {
        arcState.setSweepAngle(sweepAngle);
        return this;
      }

      public StateBuilder setThickness(int thickness) {
        arcState.thickness = thickness;
        return this;
      }
    }

  }

  /**
   * Shared angle and colour data. A colour of 0 means "no override" in the dial text, arc label
   * and pointer drawing paths.
   */
  public static class BaseArcState {

    private int color;
    private float startAngle;
    private float sweepAngle;

    public int getColor() {
      return color;
    }

    float getStartAngle() {
      return startAngle;
    }

    public float getSweepAngle() {
      return sweepAngle;
    }

    public BaseArcState setColor(int color) {
      this.color = color;
      return this;
    }

    public BaseArcState setStartAngle(float startAngle) {
      this.startAngle = startAngle;
      return this;
    }

    public BaseArcState setSweepAngle(float sweepAngle) {
      this.sweepAngle = sweepAngle;
      return this;
    }
  }

  /**
   * Background colour and the text rows, keyed by position constant.
   */
  static class CenterCircleState {

    private int backgroundColor;
    SparseArray<CenterTextState> textStates;

    CenterCircleState() {
      textStates = new SparseArray<>();
    }

    /**
     * The position indexes CENTER_TEXT_VERTICAL_RELATIVE_POSITION, so anything outside 0..4 throws
     * ArrayIndexOutOfBoundsException.
     */
    void putTextState(int position,
        CenterTextState centerTextState) {
      centerTextState.setVerticalRelativePosition(CENTER_TEXT_VERTICAL_RELATIVE_POSITION[position]);
      textStates.put(position, centerTextState);
    }

    /**
     * Sets every row's text to null, which drawCenterText skips, while keeping sizes and colours.
     */
    void resetText() {
      for (int i = 0; i < textStates.size(); i++) {
        int key = textStates.keyAt(i);
        CenterTextState centerTextState = textStates.get(key);
        centerTextState.setText(null);
      }
    }

    int getBackgroundColor() {
      return backgroundColor;
    }

    CenterTextState getTextState(
        @CenterTextPosition int position) {
      return textStates.get(position);
    }

    void setBackgroundColor(int backgroundColor) {
      this.backgroundColor = backgroundColor;
    }

    static class CenterTextState {

      private int color;
      private String text;
      /**
       * Pixels, as passed to Paint.setTextSize; it starts at 12 until setCenterTextSize changes
       * it.
       */
      private int textSize = DEFAULT_ARC_LABEL_TEXT_SIZE;
      private float verticalRelativePosition;

      int getColor() {
        return color;
      }

      String getText() {
        return text;
      }

      int getTextSize() {
        return textSize;
      }

      float getVerticalRelativePosition() {
        return verticalRelativePosition;
      }

      void setColor(int color) {
        this.color = color;
      }

      void setText(String text) {
        this.text = text;
      }

      void setTextSize(int textSize) {
        this.textSize = textSize;
      }

      void setVerticalRelativePosition(float verticalRelativePosition) {
        this.verticalRelativePosition = verticalRelativePosition;
      }
    }
  }
}

/*
 * Wraps one DayView that fills this FrameLayout and passes the formatter, background and selection
 * setters through to it. setupSelection stores the range and month flags, then recalculates both
 * the enabled state and the visibility. applyFacade reads the disabled flag and the first RectSpan
 * from a decoration facade, which sets the color and height of a strip that onDraw paints along
 * the bottom edge.
 */
package com.prolificinteractive.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.prolificinteractive.materialcalendarview.format.DayFormatter;
import com.prolificinteractive.materialcalendarview.spans.RectSpan;

/**
 * Display a day of a {@linkplain MaterialCalendarView}.
 */
@SuppressLint("ViewConstructor")
public class DayViewLayout extends FrameLayout {

    /**
     * This field is read in applyFacade to choose the strip color, whereas getDate reads the date
     * back from the inner DayView.
     */
    private CalendarDay date;
    private DayView dayView;

    //判斷有沒有在範圍內.
    private boolean isInRange = true;
    private boolean isInMonth = true;
    private boolean isDecoratedDisabled = false;
    @MaterialCalendarView.ShowOtherDates
    private int showOtherDates = 4;

    //畫一條線在下方.
    private RectF rectSpan = new RectF();
    private Paint paintSpan = new Paint();
    private boolean drawRectSpan = false;
    /**
     * The strip height, measured up from the bottom edge in onDraw.
     */
    private float rectSpanHeight = 0;

    public DayViewLayout(Context context, CalendarDay calendarDay) {
        super(context);
        date = calendarDay;
        setBackgroundColor(getResources().getColor(android.R.color.white));

        dayView = new DayView(context, calendarDay);
        addView(dayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        paintSpan.setAntiAlias(true);

        // The inner view takes no clicks, focus or long clicks of its own.
        dayView.setClickable(false);
        dayView.setFocusable(false);
        dayView.setLongClickable(false);
        //數字輸入, 不顯示建議.
        dayView.setInputType(524290);
        dayView.setHorizontallyScrolling(false);
        setLongClickable(false);

    }

    /**
     * The View enabled state ignores isInMonth, but visibility does not. Example: a day outside
     * the month, in range and not disabled, with the other-months flag set, gets enabled=false.
     * showView then becomes true and its text is recolored. Without that flag it stays INVISIBLE.
     */
    private void setEnabled() {
        final boolean enabled = isInMonth && isInRange && !isDecoratedDisabled;
        super.setEnabled(isInRange && !isDecoratedDisabled);

        boolean showOtherMonths = MaterialCalendarView.showOtherMonths(showOtherDates);
        boolean hasShowOutOfRange = MaterialCalendarView.showOutOfRange(showOtherDates);
        // Out-of-range days count as shown when either the out-of-range flag or the other-months
        // flag is set.
        boolean showOutOfRange = hasShowOutOfRange || showOtherMonths;
        boolean showDecoratedDisabled = MaterialCalendarView.showDecoratedDisabled(showOtherDates);

        boolean showView = enabled;

        if (!isInMonth && showOtherMonths) {
            showView = true;
        }

        if (!isInRange && showOutOfRange) {
            // Out-of-range days become visible here only when they are in the month. Days outside
            // the month rely on the other-months rule above.
            showView |= isInMonth;
        }

        if (isDecoratedDisabled && showDecoratedDisabled) {
            showView |= isInMonth && isInRange;
        }

        if (!isInMonth && showView) {
            // Takes the color the text list gives for a non-enabled state, falling back to gray.
            dayView.setTextColor(dayView.getTextColors().getColorForState(new int[]{-android.R.attr.state_enabled}, Color.GRAY));
        }

        // INVISIBLE, not GONE, so the day keeps its slot in the grid.
        setVisibility(showView ? VISIBLE : INVISIBLE);

    }

    /**
     * drawRectSpan is reset on every call so a removed RectSpan stops drawing. Only the first
     * RectSpan found is used, because of the break below.
     */
    void applyFacade(DayViewFacade facade) {

        this.isDecoratedDisabled = facade.areDaysDisabled();

        this.drawRectSpan = false;
        //遍歷當日加上去的所有 span, 找出第一個 RectSpan.
        for (DayViewFacade.Span span : facade.getSpans()) {
            //畫RectSpan 邊框.
            if (span.span instanceof RectSpan) {
                this.drawRectSpan = true;
                RectSpan rectSpan = (RectSpan) span.span;
                rectSpanHeight = rectSpan.getHeight();
                // Only dates strictly after today use the alpha color. Today and earlier dates use
                // the plain color.
                if (date.isAfter(CalendarDay.today())) {
                    paintSpan.setColor(((RectSpan) span.span).getAlphaColor());
                } else {
                    paintSpan.setColor(((RectSpan) span.span).getColor());
                }
                break;
            }
        }

        invalidate();
        dayView.applyFacade(facade);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //畫底部的矩形.
        if (!isDecoratedDisabled && drawRectSpan) {
            // The rectangle is rebuilt from the current size on each draw, spanning the full width
            // and rectSpanHeight up from the bottom. Nothing is drawn while the day is decorated
            // as disabled.
            rectSpan.set(0, getHeight() - rectSpanHeight, getWidth(), getHeight());
            canvas.drawRect(rectSpan, paintSpan);
        }
    }

    /**
     * @param date The day represented by this View
     */
    public void setDay(CalendarDay date) {
        this.date = date;
        dayView.setDay(date);
    }

    /**
     * Update visibility based on showOtherDates, which dates are in the current month, and the min and max dates for the calendar.
     *
     * @param showOtherDates one of {@linkplain MaterialCalendarView#SHOW_ALL}, {@linkplain MaterialCalendarView#SHOW_NONE},
     *                       {@linkplain MaterialCalendarView#SHOW_DEFAULTS}, {@linkplain MaterialCalendarView#SHOW_OUT_OF_RANGE},
     *                       {@linkplain MaterialCalendarView#SHOW_OTHER_MONTHS}
     */
    protected void setupSelection(@MaterialCalendarView.ShowOtherDates int showOtherDates, boolean inRange, boolean inMonth) {
        this.showOtherDates = showOtherDates;
        this.isInMonth = inMonth;
        this.isInRange = inRange;
        // Runs only after all three fields are stored, since it reads all of them.
        setEnabled();
    }

    /**
     * @return the date this view represents
     */
    public CalendarDay getDate() {
        return dayView.getDate();
    }

    public DayView getDayView() {
        return dayView;
    }

    public String getLabel() {
        // The label is whatever the inner view's formatter produces for its current date.
        return dayView.getFormatter().format(dayView.getDate());
    }

    public void setCustomBackground(Drawable customBackground) {
        dayView.setCustomBackground(customBackground);
    }

    public void setDayFormatter(DayFormatter formatter) {
        dayView.setDayFormatter(formatter);
    }

    public void setSelectionColor(int color) {
        dayView.setSelectionColor(color);
    }

    public void setSelectionDrawable(Drawable drawable) {
        dayView.setSelectionDrawable(drawable);
    }

}

/*
 * Lays the month out as a grid of seven columns and seven equal rows sized from the view, with the
 * top row for week day names. Taps become a day selection and horizontal flings page the month,
 * and both report to the listener. Every draw asks the providers again for each day's colours. A
 * day's cell is its offset from the week start: if the 1st is a Wednesday and weeks start on
 * Sunday, there are three leading cells, (4 - 1 + 7) % 7 = 3, so the 1st sits in the fourth
 * column.
 */
package com.github.sundeepk.compactcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import co.melrenex.pinkbird.view.TodayIndicatorStyleProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for compact-calendar-view's CompactCalendarView, written from the calendar tab's
 * calls: draws one month (a row of week day names, then the days in week rows), marks the
 * selected day and today, draws the event indicators its two providers give for each day (the
 * single provider's colour as a circle behind the day, the multi provider's colours as dots below
 * it), pages months by the arrows or a horizontal fling, and reports day taps and month changes.
 */
public class CompactCalendarView extends View {

    public static final int FILL_LARGE_INDICATOR = 1;
    public static final int NO_FILL_LARGE_INDICATOR = 2;

    private static final int DAYS_IN_WEEK = 7;
    private static final int WEEK_ROWS = 6;

    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    private final Calendar currentMonth = Calendar.getInstance();
    private final Calendar selectedDay = Calendar.getInstance();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private CompactCalendarViewListener listener;
    private EventProvider multiEventProvider;
    private EventProvider singleEventProvider;
    private TodayIndicatorStyleProvider todayIndicatorStyleProvider;
    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean useThreeLetterAbbreviation;
    private int eventIndicatorStyle = FILL_LARGE_INDICATOR;
    private boolean drawIndicatorsBelowSelectedDays;
    private int selectedDayColor = Color.LTGRAY;
    private int todayColor = Color.rgb(0xE9, 0x1E, 0x63);

    public CompactCalendarView(Context context) {
        this(context, null);
    }

    /**
     * The XML attributes go only to View, and the colours and text size are fixed here, whereas
     * the library reads its own styling attributes from XML.
     */
    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        toFirstDayOfMonth(currentMonth);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    showNextMonth();
                } else {
                    showPreviousMonth();
                }
                return true;
            }
        });
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    public void setMultiEventProvider(EventProvider provider) {
        this.multiEventProvider = provider;
        invalidate();
    }

    public void setSingleEventProvider(EventProvider provider) {
        this.singleEventProvider = provider;
        invalidate();
    }

    public void setTodayIndicatorStyleProvider(TodayIndicatorStyleProvider provider) {
        this.todayIndicatorStyleProvider = provider;
        invalidate();
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        invalidate();
    }

    /**
     * Week day names of three letters instead of one.
     */
    public void setUseThreeLetterAbbreviation(boolean useThreeLetterAbbreviation) {
        this.useThreeLetterAbbreviation = useThreeLetterAbbreviation;
        invalidate();
    }

    /**
     * {@link #NO_FILL_LARGE_INDICATOR} draws the single event as a ring; any other style fills it.
     */
    public void setEventIndicatorStyle(int eventIndicatorStyle) {
        this.eventIndicatorStyle = eventIndicatorStyle;
        invalidate();
    }

    public void shouldDrawIndicatorsBelowSelectedDays(boolean shouldDraw) {
        this.drawIndicatorsBelowSelectedDays = shouldDraw;
        invalidate();
    }

    /**
     * Selects the day and shows its month, without calling the listener.
     */
    public void setCurrentDate(Date date) {
        selectedDay.setTime(date);
        currentMonth.setTime(date);
        toFirstDayOfMonth(currentMonth);
        invalidate();
    }

    /**
     * A copy of the selected day; paging months keeps it until a day is tapped or set.
     */
    public Calendar getCurrentSelectDay() {
        return (Calendar) selectedDay.clone();
    }

    public Date getFirstDayOfCurrentMonth() {
        return currentMonth.getTime();
    }

    public void showNextMonth() {
        scrollMonth(1);
    }

    public void showPreviousMonth() {
        scrollMonth(-1);
    }

    /**
     * The events are asked of the providers on every draw, so the month only needs redrawing.
     */
    public void removeEventsFromMonth(long timeInMillis) {
        invalidate();
    }

    private void scrollMonth(int months) {
        currentMonth.add(Calendar.MONTH, months);
        invalidate();
        if (listener != null) {
            listener.onMonthScroll(currentMonth.getTime());
        }
    }

    private static void toFirstDayOfMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Cells before the 1st in its week row.
     */
    private int leadingCells() {
        return (currentMonth.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK;
    }

    private float cellWidth() {
        return getWidth() / (float) DAYS_IN_WEEK;
    }

    private float cellHeight() {
        // One row of week day names above the week rows.
        return getHeight() / (float) (WEEK_ROWS + 1);
    }

    private void onTap(float x, float y) {
        int column = (int) (x / cellWidth());
        int row = (int) (y / cellHeight()) - 1;
        if (row < 0 || column < 0 || column >= DAYS_IN_WEEK) {
            return;
        }
        int dayOfMonth = row * DAYS_IN_WEEK + column - leadingCells() + 1;
        if (dayOfMonth < 1 || dayOfMonth > currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return;
        }
        Calendar day = (Calendar) currentMonth.clone();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        selectedDay.setTime(day.getTime());
        invalidate();
        if (listener != null) {
            listener.onDayClick(day.getTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;

        Calendar day = (Calendar) currentMonth.clone();
        day.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
        textPaint.setColor(Color.GRAY);
        for (int column = 0; column < DAYS_IN_WEEK; column++) {
            String name = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            if (!useThreeLetterAbbreviation && name.length() > 1) {
                name = name.substring(0, 1);
            }
            canvas.drawText(name, (column + 0.5f) * cellWidth, cellHeight / 2 - textOffset, textPaint);
            day.add(Calendar.DATE, 1);
        }

        Calendar today = Calendar.getInstance();
        int leading = leadingCells();
        int days = currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = (Calendar) currentMonth.clone();
        for (int dayOfMonth = 1; dayOfMonth <= days; dayOfMonth++) {
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            int cell = leading + dayOfMonth - 1;
            float x = (cell % DAYS_IN_WEEK + 0.5f) * cellWidth;
            float y = (cell / DAYS_IN_WEEK + 1.5f) * cellHeight;
            boolean isSelected = isSameDay(day, selectedDay);
            boolean isToday = isSameDay(day, today);

            if (isSelected) {
                indicatorPaint.setStyle(Paint.Style.FILL);
                indicatorPaint.setColor(selectedDayColor);
                canvas.drawCircle(x, y, radius, indicatorPaint);
            }
            if (!isSelected || drawIndicatorsBelowSelectedDays) {
                drawEvents(canvas, day, x, y, radius);
            }
            boolean todayFilled = false;
            if (isToday) {
                // Today is a ring, filled when the day falls within a period.
                todayFilled = todayIndicatorStyleProvider != null
                        && todayIndicatorStyleProvider.isDuringPeriod((Calendar) day.clone());
                indicatorPaint.setStyle(todayFilled ? Paint.Style.FILL : Paint.Style.STROKE);
                indicatorPaint.setStrokeWidth(radius / 8);
                indicatorPaint.setColor(todayColor);
                canvas.drawCircle(x, y, radius, indicatorPaint);
            }
            textPaint.setColor(todayFilled ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(dayOfMonth), x, y - textOffset, textPaint);
        }
    }

    private void drawEvents(Canvas canvas, Calendar day, float x, float y, float radius) {
        if (singleEventProvider != null) {
            List<Integer> colors = singleEventProvider.getEventColors(getContext(), (Calendar) day.clone());
            if (!colors.isEmpty()) {
                indicatorPaint.setStyle(eventIndicatorStyle == NO_FILL_LARGE_INDICATOR ? Paint.Style.STROKE : Paint.Style.FILL);
                indicatorPaint.setStrokeWidth(radius / 8);
                indicatorPaint.setColor(colors.get(0));
                canvas.drawCircle(x, y, radius, indicatorPaint);
            }
        }
        if (multiEventProvider != null) {
            List<Integer> colors = multiEventProvider.getEventColors(getContext(), (Calendar) day.clone());
            float dotRadius = radius / 8;
            float start = x - (colors.size() - 1) * dotRadius * 1.5f;
            indicatorPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < colors.size(); i++) {
                indicatorPaint.setColor(colors.get(i));
                canvas.drawCircle(start + i * dotRadius * 3, y + radius + dotRadius * 2, dotRadius, indicatorPaint);
            }
        }
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}

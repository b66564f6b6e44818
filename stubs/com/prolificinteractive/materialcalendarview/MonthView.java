package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stands in for material-calendarview's MonthView, written from the calls of the period start
 * picker: a grid of one month's days (DayViewLayout cells, seven a row, starting with the week of
 * the first view day), showing the selected days, greying later days, hiding days out of the
 * minimum/maximum range, and reporting a tap on an enabled day to its listener. The shown
 * selection is only what setSelectedDates gives.
 */
public class MonthView extends ViewGroup {

    private static final int DAYS_IN_WEEK = 7;
    private static final int MAX_WEEK_ROWS = 6;

    /**
     * The library's own OnDateSelectedListener is a top-level interface whose onDateSelected also
     * receives the MaterialCalendarView; this one gets only the date and the selected flag.
     */
    public interface OnDateSelectedListener {
        /**
         * @param selected true when the tapped day was not selected
         */
        void onDateSelected(CalendarDay date, boolean selected);
    }

    private final List<DayViewLayout> dayViews = new ArrayList<>();
    private final List<CalendarDay> selectedDates = new ArrayList<>();
    private CalendarDay firstViewDay = CalendarDay.today();
    private int firstDayOfWeek = Calendar.SUNDAY;
    private CalendarDay minimumDate;
    private CalendarDay maximumDate;
    private int weekRows = MAX_WEEK_ROWS;
    private int dayViewBackgroundColor = android.graphics.Color.WHITE;
    private int dayViewTextColorResId;
    private boolean todayDecorated = true;
    private Integer futureDaysColor;
    private Integer selectionColor;
    @MaterialCalendarView.ShowOtherDates
    private int showOtherDates = MaterialCalendarView.SHOW_DEFAULTS;
    private boolean selectionEnabled = true;
    private OnDateSelectedListener listener;

    public MonthView(Context context) {
        super(context);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFirstViewDay(CalendarDay firstViewDay) {
        this.firstViewDay = firstViewDay;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    /**
     * Lays out the day cells from the week of the first view day, using the first day of week.
     */
    public void buildMonthView() {
        removeAllViews();
        dayViews.clear();
        Calendar calendar = firstViewDay.getCalendar();
        // The grid always opens with the week that holds the first view day, so a month starting
        // on the first day of week (Sunday here, offset 0) gets no leading week; the library's
        // month view, when other months are shown, starts one week earlier in that case, keeping
        // days of the previous month on the first row.
        int offset = (CalendarUtils.getDayOfWeek(calendar) - firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        calendar.add(Calendar.DATE, -offset);
        // Only the 42 day cells are added; the library's month view also puts a row of WeekDayView
        // labels above the days when week days are shown.
        for (int i = 0; i < MAX_WEEK_ROWS * DAYS_IN_WEEK; i++) {
            final DayViewLayout dayView = new DayViewLayout(getContext(), CalendarDay.from(calendar));
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayClicked(dayView);
                }
            });
            dayViews.add(dayView);
            addView(dayView);
            calendar.add(Calendar.DATE, 1);
        }
        updateDays();
    }

    public void setMinimumDate(CalendarDay minimumDate) {
        this.minimumDate = minimumDate;
        updateDays();
    }

    public void setMaximumDate(CalendarDay maximumDate) {
        this.maximumDate = maximumDate;
        updateDays();
    }

    public void setWeekRows(int weekRows) {
        this.weekRows = Math.max(1, Math.min(weekRows, MAX_WEEK_ROWS));
        updateDays();
        requestLayout();
    }

    public void setDayViewBackgroundColor(int color) {
        this.dayViewBackgroundColor = color;
        updateDays();
    }

    public void setDayViewTextColorResId(int colorResId) {
        this.dayViewTextColorResId = colorResId;
        updateDays();
    }

    /**
     * A decorated today shows its label in bold.
     */
    public void setTodayDecorated(boolean todayDecorated) {
        this.todayDecorated = todayDecorated;
        updateDays();
    }

    /**
     * Colour of the labels of days after today.
     */
    public void setFutureDaysColor(int color) {
        this.futureDaysColor = color;
        updateDays();
    }

    public void setSelectionColor(int color) {
        this.selectionColor = color;
        updateDays();
    }

    public void setShowOtherDates(@MaterialCalendarView.ShowOtherDates int showOtherDates) {
        this.showOtherDates = showOtherDates;
        updateDays();
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Null clears the selection.
     */
    public void setSelectedDates(List<CalendarDay> dates) {
        selectedDates.clear();
        if (dates != null) {
            selectedDates.addAll(dates);
        }
        updateDays();
    }

    private void onDayClicked(DayViewLayout dayView) {
        if (!selectionEnabled || !dayView.isEnabled() || dayView.getVisibility() != VISIBLE || listener == null) {
            return;
        }
        CalendarDay date = dayView.getDate();
        listener.onDateSelected(date, !selectedDates.contains(date));
    }

    private void updateDays() {
        CalendarDay today = CalendarDay.today();
        for (int i = 0; i < dayViews.size(); i++) {
            DayViewLayout dayView = dayViews.get(i);
            if (i >= weekRows * DAYS_IN_WEEK) {
                dayView.setVisibility(GONE);
                continue;
            }
            CalendarDay date = dayView.getDate();
            dayView.setBackgroundColor(dayViewBackgroundColor);
            DayView label = dayView.getDayView();
            if (dayViewTextColorResId != 0) {
                label.setTextColor(getResources().getColorStateList(dayViewTextColorResId));
            }
            if (selectionColor != null) {
                dayView.setSelectionColor(selectionColor);
            }
            label.setChecked(selectedDates.contains(date));

            DayViewFacade facade = new DayViewFacade();
            if (futureDaysColor != null && date.isAfter(today)) {
                facade.addSpan(new ForegroundColorSpan(futureDaysColor));
            }
            if (todayDecorated && date.equals(today)) {
                facade.addSpan(new StyleSpan(Typeface.BOLD));
            }
            dayView.applyFacade(facade);

            boolean inMonth = date.getYear() == firstViewDay.getYear() && date.getMonth() == firstViewDay.getMonth();
            boolean inRange = (minimumDate == null || !date.isBefore(minimumDate))
                    && (maximumDate == null || !date.isAfter(maximumDate));
            dayView.setupSelection(showOtherDates, inRange, inMonth);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = width / DAYS_IN_WEEK;
        int cellHeight = cellWidth;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            cellHeight = MeasureSpec.getSize(heightMeasureSpec) / weekRows;
        }
        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, cellHeight * weekRows);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / DAYS_IN_WEEK;
        int cellHeight = (b - t) / weekRows;
        for (int i = 0; i < getChildCount() && i < weekRows * DAYS_IN_WEEK; i++) {
            int left = (i % DAYS_IN_WEEK) * cellWidth;
            int top = (i / DAYS_IN_WEEK) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}

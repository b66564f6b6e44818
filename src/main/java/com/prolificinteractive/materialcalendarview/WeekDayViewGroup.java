/*
 * Lays out a row of seven WeekDayView labels that share the width equally. They run on consecutive
 * days, starting from the first day of the week for the app locale. The constructor applies
 * week-day labels and a text appearance from the MaterialCalendarView styleable attributes. The
 * formatter and appearance setters apply their change to every label.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.melrenex.pinkbird.R;

import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Week Day ViewGroup
 */
public class WeekDayViewGroup extends LinearLayout {

    private static final int DEFAULT_DAYS_IN_WEEK = 7;
    /**
     * Holds the same views that are added as children, in display order; every setter iterates
     * this list.
     */
    private final ArrayList<WeekDayView> weekDayViews;

    public WeekDayViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        weekDayViews = new ArrayList<>();
        setClipToPadding(false);
        setClipChildren(false);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        setClipToPadding(false);
        Calendar calendar = generateWeekDayCalendar();

        for (int i = 0; i < DEFAULT_DAYS_IN_WEEK; i++) {
            // Each label takes its day of week from the calendar, which then moves forward one
            // day, producing seven consecutive days.
            WeekDayView weekDayView = new WeekDayView(getContext(), CalendarUtils.getDayOfWeek(calendar));
            weekDayView.setTextSize(context.getResources().getDisplayMetrics().densityDpi * 15.f);
            weekDayViews.add(weekDayView);
            // A width of 0 with weight 1 splits the row's width evenly among the seven labels.
            addView(weekDayView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            calendar.add(Calendar.DATE, 1);
        }

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.MaterialCalendarView, 0, 0);
        try {
            CharSequence[] labels = a.getTextArray(15);
            // Without a labels attribute, the labels keep the formatter they already have.
            if (labels != null) {
                setWeekDayFormatter(new ArrayWeekDayFormatter(labels));
            }

            // Falls back to the week-day text appearance style when the attribute is missing.
            int dayOfWeekTextAppearance = a.getResourceId(16, R.style.TextAppearance_MaterialCalendarWidget_WeekDay);
            setWeekDayTextAppearance(dayOfWeekTextAppearance);

        } catch (Exception e) {
            //Do nothing
        } finally {
            a.recycle();
        }
    }

    /**
     * Moves today's date back to the most recent first day of the week. Example: if the first day
     * is Monday (2) and today is Wednesday (4), the offset is -2. If today is Sunday (1), the
     * offset is 1, which becomes 1-7 = -6, back to the previous Monday. When the day already is
     * the first day, the offset is 0.
     */
    private Calendar generateWeekDayCalendar() {
        CalendarDay currentDay = CalendarDay.today();
        Calendar calendar = Calendar.getInstance();

        currentDay.copyTo(calendar);

        //依 App 語系取得每週的第一天.
        Calendar temp = Calendar.getInstance(LocaleConfig.getAppLocale());
        // The first day of the week depends on the locale returned by LocaleConfig.getAppLocale.
        int weeklyDay = temp.getFirstDayOfWeek();
        calendar.setFirstDayOfWeek(weeklyDay);


        //計算出,當前Calendar 和每週第一天相差的天數.
        int offset = weeklyDay - CalendarUtils.getDayOfWeek(calendar);
        if(offset > 0) {
            //大於0 的時候,證明差了一個星期.
            offset = offset - DEFAULT_DAYS_IN_WEEK;
        }
        calendar.add(Calendar.DATE, offset);
        return calendar;
    }

    public void setWeekDayFormatter(WeekDayFormatter weekDayFormatter) {
        for (WeekDayView weekDayView : weekDayViews) {
            // Passing null restores WeekDayFormatter.DEFAULT on every label.
            weekDayView.setWeekDayFormatter(weekDayFormatter == null ? WeekDayFormatter.DEFAULT : weekDayFormatter);
        }
    }

    public void setWeekDayLabels(CharSequence[] labels) {
        setWeekDayFormatter(new ArrayWeekDayFormatter(labels));
    }

    public void setWeekDayLabels(int arrayRes) {
        setWeekDayLabels(getResources().getTextArray(arrayRes));
    }

    public void setWeekDayTextAppearance(int taId) {
        // An id of 0 is ignored and the labels keep their current appearance.
        if (taId != 0) {
            for (WeekDayView weekDayView : weekDayViews) {
                weekDayView.setTextAppearance(getContext(), taId);
            }
        }
    }
}

package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

/**
 * Stands in for material-calendarview's WeekDayView: the label of one week day column, given a
 * {@link java.util.Calendar#DAY_OF_WEEK} value.
 */
public class WeekDayView extends TextView {

    private final int dayOfWeek;

    public WeekDayView(Context context, int dayOfWeek) {
        super(context);
        this.dayOfWeek = dayOfWeek;
        setGravity(Gravity.CENTER);
        setWeekDayFormatter(WeekDayFormatter.DEFAULT);
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        setText(formatter.format(dayOfWeek));
    }
}

/*
 * Only the facade's spans reach the label here; the facade's disabled flag is never read, whereas
 * material-calendarview's DayView.applyFacade also takes the decorated-disabled state from the
 * facade.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.CheckedTextView;

import com.prolificinteractive.materialcalendarview.format.DayFormatter;

/**
 * Stands in for material-calendarview's DayView, written from DayViewLayout's calls: the label of
 * one day, checked when the day is selected, with the selection drawn behind it.
 */
public class DayView extends CheckedTextView {

    private CalendarDay date;
    private DayFormatter formatter = DayFormatter.DEFAULT;
    private Drawable customBackground;
    private Drawable selectionDrawable;
    private int selectionColor = Color.GRAY;

    public DayView(Context context, CalendarDay day) {
        super(context);
        setGravity(Gravity.CENTER);
        setDay(day);
        refreshBackground();
    }

    public void setDay(CalendarDay date) {
        this.date = date;
        setText(getLabel());
    }

    public CalendarDay getDate() {
        return date;
    }

    public DayFormatter getFormatter() {
        return formatter;
    }

    public void setDayFormatter(DayFormatter formatter) {
        this.formatter = formatter == null ? DayFormatter.DEFAULT : formatter;
        setText(getLabel());
    }

    public String getLabel() {
        return formatter.format(date);
    }

    public void setCustomBackground(Drawable customBackground) {
        this.customBackground = customBackground;
        refreshBackground();
    }

    public void setSelectionColor(int color) {
        this.selectionColor = color;
        refreshBackground();
    }

    /**
     * A null drawable goes back to a circle in the selection colour.
     */
    public void setSelectionDrawable(Drawable drawable) {
        this.selectionDrawable = drawable == null ? null : drawable.mutate();
        refreshBackground();
    }

    /**
     * Shows the label with the facade's spans over it.
     */
    void applyFacade(DayViewFacade facade) {
        SpannableString label = new SpannableString(getLabel());
        for (DayViewFacade.Span span : facade.getSpans()) {
            label.setSpan(span.span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(label);
    }

    private void refreshBackground() {
        Drawable selected = selectionDrawable;
        if (selected == null) {
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(selectionColor);
            selected = circle;
        }
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, selected);
        background.addState(new int[]{}, customBackground == null ? new ColorDrawable(Color.TRANSPARENT) : customBackground);
        setBackground(background);
    }
}

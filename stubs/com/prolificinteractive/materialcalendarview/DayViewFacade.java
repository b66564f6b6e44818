package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for material-calendarview's DayViewFacade: what a month view puts on one day cell,
 * spans over the day's label and whether the day is disabled.
 */
public class DayViewFacade {

    private final List<Span> spans = new ArrayList<>();
    private boolean daysDisabled;

    public void addSpan(Object span) {
        spans.add(new Span(span));
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    public boolean areDaysDisabled() {
        return daysDisabled;
    }

    public List<Span> getSpans() {
        return spans;
    }

    public static class Span {

        public final Object span;

        public Span(Object span) {
            this.span = span;
        }
    }
}

package com.prolificinteractive.materialcalendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {

    private final List<CalendarDay> tapped = new ArrayList<>();

    /** A month of March 2026 as the period start picker binds it: range from the 1st to the 31st. */
    private MonthView marchView() {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(2026, Calendar.MARCH, 1);
        Calendar last = (Calendar) first.clone();
        last.set(Calendar.DATE, 31);
        MonthView monthView = new MonthView(RuntimeEnvironment.getApplication());
        monthView.setFirstViewDay(CalendarDay.from(first));
        monthView.setFirstDayOfWeek(Calendar.MONDAY);
        monthView.buildMonthView();
        monthView.setMinimumDate(CalendarDay.from(first));
        monthView.setMaximumDate(CalendarDay.from(last));
        monthView.setShowOtherDates(4);
        monthView.setOnDateSelectedListener((date, selected) -> {
            if (selected) {
                tapped.add(date);
            }
        });
        return monthView;
    }

    private static DayViewLayout cellOf(ViewGroup monthView, CalendarDay day) {
        for (int i = 0; i < monthView.getChildCount(); i++) {
            DayViewLayout cell = (DayViewLayout) monthView.getChildAt(i);
            if (cell.getDate().equals(day)) {
                return cell;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    @Test
    public void tapOnADayReachesTheListenerWithThatDate() {
        Calendar tenth = Calendar.getInstance();
        tenth.clear();
        tenth.set(2026, Calendar.MARCH, 10);
        CalendarDay day = CalendarDay.from(tenth);

        cellOf(marchView(), day).performClick();

        assertEquals(1, tapped.size());
        assertEquals(day, tapped.get(0));
    }

    @Test
    public void dayOfTheMonthBeforeIsHiddenAndTakesNoTap() {
        // The grid starts on Monday 23 February, which is out of range and of another month.
        Calendar february = Calendar.getInstance();
        february.clear();
        february.set(2026, Calendar.FEBRUARY, 28);
        DayViewLayout cell = cellOf(marchView(), CalendarDay.from(february));

        cell.performClick();

        assertEquals(View.INVISIBLE, cell.getVisibility());
        assertFalse(cell.isEnabled());
        assertTrue(tapped.isEmpty());
    }
}

package com.github.sundeepk.compactcalendarview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompactCalendarViewTest {

    private final List<Date> clicked = new ArrayList<>();
    private final List<Date> scrolled = new ArrayList<>();
    private CompactCalendarView calendarView;

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    @Before
    public void setUp() {
        calendarView = new CompactCalendarView(RuntimeEnvironment.getApplication());
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                clicked.add(dateClicked);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                scrolled.add(firstDayOfNewMonth);
            }
        });
        // Seven columns and a week day row plus six week rows, 100 px each.
        calendarView.layout(0, 0, 700, 700);
        calendarView.setCurrentDate(date(2026, Calendar.MARCH, 10));
    }

    @Test
    public void pagingAMonthShowsThatMonth() {
        calendarView.showNextMonth();

        assertEquals(date(2026, Calendar.APRIL, 1), calendarView.getFirstDayOfCurrentMonth());
        assertEquals(1, scrolled.size());
        assertEquals(date(2026, Calendar.APRIL, 1), scrolled.get(0));
    }

    @Test
    public void tapOnADayReachesTheListenerWithThatDate() {
        calendarView.showNextMonth();
        // April 2026 starts on a Wednesday, so the 15th is in the third week row, fourth column.
        long now = SystemClock.uptimeMillis();
        calendarView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 350, 350, 0));
        calendarView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 350, 350, 0));

        assertEquals(1, clicked.size());
        assertEquals(date(2026, Calendar.APRIL, 15), clicked.get(0));
        assertEquals(15, calendarView.getCurrentSelectDay().get(Calendar.DAY_OF_MONTH));
    }
}

package app.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.activity.ReminderActivityTest;
import co.melrenex.pinkbird.bean.PeriodBriefInfo;
import co.melrenex.pinkbird.bean.PeriodData;
import co.melrenex.pinkbird.calculator.MensesDataProvider;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.RecordsRepository;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cycle arithmetic on periods marked the way the calendar marks them (default lengths: period 5, cycle 28). */
@RunWith(RobolectricTestRunner.class)
public class PeriodCalculatorTest {

    @Before
    public void emptyHistory() {
        // The calculators are shared objects; without this, data cached by an earlier test would
        // appear here.
        MensesDataProvider.INSTANCE.clearCaches();
    }

    @Test
    public void emptyHistoryHasNoCycle() {
        assertNull(PeriodCalculator.INSTANCE.getPeriodData(CalendarDay.today()));
        assertTrue(PeriodCalculator.INSTANCE.getPeriodBriefList().isEmpty());
    }

    /** A cycle starting in December runs into January; the next cycle is predicted from it across the year end. */
    @Test
    public void cyclesRunAcrossTheYearEnd() {
        mark(2025, Calendar.DECEMBER, 20);
        // From 20 December to 17 January is 11 + 17 = 28 days, the default cycle.
        mark(2026, Calendar.JANUARY, 17);

        List<PeriodBriefInfo> periods = PeriodCalculator.INSTANCE.getPeriodBriefList();
        assertEquals(2, periods.size());
        assertEquals(CalendarDay.from(date(2025, Calendar.DECEMBER, 20)), periods.get(0).getPeriodStartDay());
        assertEquals(5, periods.get(0).getPeriodLength());
        assertEquals(28, periods.get(0).getPeriodCycleLength());

        PeriodData data = PeriodCalculator.INSTANCE.getPeriodData(CalendarDay.from(date(2026, Calendar.JANUARY, 30)));
        // The period runs 5 days inclusive (17 to 21 January). The next start is 17 January + 28
        // days = 14 February. Ovulation is 14 days before that, 31 January.
        assertEquals(date(2026, Calendar.JANUARY, 17), data.getPeriodStart().getTime());
        assertEquals(date(2026, Calendar.JANUARY, 21), data.getPeriodEnd().getTime());
        assertEquals(date(2026, Calendar.FEBRUARY, 14), data.getNextPeriodStart().getTime());
        assertEquals(date(2026, Calendar.JANUARY, 31), data.getOvulationDay().getTime());
    }

    /** A day more than a cycle past the last logged start falls in a predicted cycle of its own. */
    @Test
    public void dayPastAWholeCycleGetsAPredictedStart() {
        mark(2026, Calendar.FEBRUARY, 20);

        // 2026 is not a leap year: 20 February + 28 days = 20 March. 25 March falls in that
        // predicted cycle, which ends after 5 days, on 24 March.
        PeriodData data = PeriodCalculator.INSTANCE.getPeriodData(CalendarDay.from(date(2026, Calendar.MARCH, 25)));
        assertEquals(date(2026, Calendar.MARCH, 20), data.getPeriodStart().getTime());
        assertEquals(date(2026, Calendar.MARCH, 24), data.getPeriodEnd().getTime());
    }

    /** A cold start (caches cleared, records read back from the database) leaves the logged records as they were. */
    @Test
    public void coldStartKeepsTheLoggedRecords() {
        new ReminderActivityTest().runSavesInPlace();
        mark(2026, Calendar.OCTOBER, 23);
        mark(2026, Calendar.NOVEMBER, 20);
        // The records are captured before the caches are cleared, so the comparison is against
        // what was written.
        List<UserRecord> logged = RecordsRepository.INSTANCE.get();
        MensesDataProvider.INSTANCE.clearCaches();
        MensesDataProvider.INSTANCE.reloadFromRepository();
        assertEquals(logged, RecordsRepository.INSTANCE.get());
    }

    private static void mark(int year, int month, int day) {
        CalendarDay start = CalendarDay.from(date(year, month, day));
        // Only the start day is marked; lengths come from the defaults.
        PeriodRecordPolicy.INSTANCE.markPeriod(start, PeriodRecordPolicy.INSTANCE.getOrCreateRecord(start));
    }

    private static java.util.Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so dates are at midnight and equal the calculator's; the
        // current time of day would break the Date equality.
        calendar.clear();
        // month is the 0-based Calendar constant.
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}

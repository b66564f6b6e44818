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
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The cycle arithmetic on periods marked the way the calendar marks them (default lengths: period 5, cycle 28). */
@RunWith(RobolectricTestRunner.class)
public class PeriodCalculatorTest {

    @Before
    public void emptyHistory() {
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
        // From 20 December to 17 January is 28 days: 11 days to the end of December, then 17.
        mark(2025, Calendar.DECEMBER, 20);
        mark(2026, Calendar.JANUARY, 17);

        List<PeriodBriefInfo> periods = PeriodCalculator.INSTANCE.getPeriodBriefList();
        assertEquals(2, periods.size());
        assertEquals(CalendarDay.from(date(2025, Calendar.DECEMBER, 20)), periods.get(0).getPeriodStartDay());
        assertEquals(5, periods.get(0).getPeriodLength());
        assertEquals(28, periods.get(0).getPeriodCycleLength());

        PeriodData data = PeriodCalculator.INSTANCE.getPeriodData(CalendarDay.from(date(2026, Calendar.JANUARY, 30)));
        // 30 January falls in the cycle that starts 17 January. The period ends start + 5 - 1 = 21
        // January.
        assertEquals(date(2026, Calendar.JANUARY, 17), data.getPeriodStart().getTime());
        assertEquals(date(2026, Calendar.JANUARY, 21), data.getPeriodEnd().getTime());
        // The next start is 17 January + 28 days. Ovulation is 14 days before it, on 31 January.
        assertEquals(date(2026, Calendar.FEBRUARY, 14), data.getNextPeriodStart().getTime());
        assertEquals(date(2026, Calendar.JANUARY, 31), data.getOvulationDay().getTime());
    }

    /** A day more than a cycle past the last logged start falls in a predicted cycle of its own. */
    @Test
    public void dayPastAWholeCycleGetsAPredictedStart() {
        // 20 February + 28 days is 20 March, since February has 28 days in 2026. 25 March lies
        // past it, so the predicted period runs 20 to 24 March.
        mark(2026, Calendar.FEBRUARY, 20);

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
        List<UserRecord> logged = RecordsRepository.INSTANCE.get();
        MensesDataProvider.INSTANCE.clearCaches();
        MensesDataProvider.INSTANCE.reloadFromRepository();
        assertEquals(logged, RecordsRepository.INSTANCE.get());
    }

    /** In New York, a cycle from 20 February to 20 March, across the spring clock change, lasts 28 days. */
    @Test
    public void cycleAcrossTheClockChangeKeepsItsLength() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is put back in finally, so later tests in this process do not run in
        // New York.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Records left by earlier tests would otherwise add cycles to this one.
            startAsANewUser();
            mark(2026, Calendar.FEBRUARY, 20);
            // Here midnight to midnight is one hour short of 28 x 24 hours. A length taken as
            // milliseconds divided by a day would round down to 27.
            mark(2026, Calendar.MARCH, 20);

            assertEquals(28, PeriodCalculator.INSTANCE.getPeriodBriefList().get(0).getPeriodCycleLength());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Periods 35 days apart read back on a cold start give a 35-day cycle, though the cycle was asked before they loaded. */
    @Test
    public void coldStartPredictsFromTheLoadedHistory() throws Exception {
        new ReminderActivityTest().runSavesInPlace();
        startAsANewUser();
        // This asks before any record exists, so a default length is in place. The test checks
        // that clearCaches and the reload replace it.
        MensesDataProvider.INSTANCE.getCycleLength(); // a screen asks before the records are read
        for (int start = 0; start <= 70; start += 35) {
            for (int day = 0; day < 5; day++) {
                // The lenient Calendar rolls day numbers over: January 40 is 9 February and
                // January 75 is 16 March, so the starts fall 35 days apart.
                UserRecord record = new UserRecord(date(2026, Calendar.JANUARY, 5 + start + day).getTime());
                record.setState(11);
                RecordsRepository.INSTANCE.insert(record);
            }
        }

        MensesDataProvider.INSTANCE.clearCaches();
        MensesDataProvider.INSTANCE.reloadFromRepository();

        assertEquals(35, MensesDataProvider.INSTANCE.getCycleLength());
    }

    /**
     * The database outlives a test: once the app's start has read the stored records (it ends by setting
     * dataReady on the main thread), they are removed, so the test starts as a new user.
     */
    private static void startAsANewUser() throws InterruptedException {
        // Set to false first, so the wait below sees the next true and not one left from before.
        MensesDataProvider.INSTANCE.getDataReady().setValue(false);
        // This waits up to 250 x 20 ms = 5 s, idling the main looper so the posted setValue can
        // run. It goes on even if dataReady never turns true.
        for (int i = 0; i < 250 && !Boolean.TRUE.equals(MensesDataProvider.INSTANCE.getDataReady().getValue()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        RecordsRepository.INSTANCE.deleteAll();
        MensesDataProvider.INSTANCE.clearCaches();
    }

    private static void mark(int year, int month, int day) {
        CalendarDay start = CalendarDay.from(date(year, month, day));
        // Gets or creates the day's record, then marks it, in that order.
        PeriodRecordPolicy.INSTANCE.markPeriod(start, PeriodRecordPolicy.INSTANCE.getOrCreateRecord(start));
    }

    private static java.util.Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so every date is midnight and compares equal to the
        // midnight dates the calculator answers.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}

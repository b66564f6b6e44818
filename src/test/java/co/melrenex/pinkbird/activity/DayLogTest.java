/*
 * Drives the day-logging screens under Robolectric and checks what ends up in the records
 * repository. The calendar test taps real cells on the month view through touch events and reads
 * each day's compact state back from PeriodSyncManager. The edit and quick-log tests click items
 * in nested RecyclerViews, follow the screens those clicks start, and poll the repository, because
 * the records are written off the main thread. Every step that changes the UI is followed by
 * idle(), which lets posted work and background results land. The tests rely on a profile
 * existing, which setUp ensures.
 */
package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.period.sync.PeriodSyncManager;
import app.util.AppHelper;
import app.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RecordsRepository;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.LocaleConfig;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Logging a day: period marks on the calendar, a day's records, the quick daily log. */
@RunWith(RobolectricTestRunner.class)
public class DayLogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    /**
     * Inserts a profile only when none exists, so a profile left by an earlier test in the process
     * is kept rather than duplicated.
     */
    @Before
    public void setUp() {
        if (ProfileRepository.INSTANCE.get() == null) {
            ProfileRepository.INSTANCE.insert(new UserProfile());
        }
    }

    /** J10: a tapped day marked as period start gets a 5-day period, an earlier end shortens it, No clears it. */
    @Test
    public void calendarMarksPeriodStartEndAndClearsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 holds the calendar and period_check_view used below.
        main.selectTab(1);
        idle();
        // Forty days back always lies in an earlier month, so tapDay has to page the calendar back
        // at least once.
        Calendar start = day(-40);

        tapDay(main, start);
        // Option 100 of period_check_view is the "yes" choice for the tapped day.
        main.findViewById(R.id.period_check_view).findViewById(100).performClick();
        idle();
        assertEquals(11, stateOf(start));
        // Day -36 is the fifth day counted from -40 through -36, the last day of the 5-day period.
        assertEquals(13, stateOf(day(-36)));
        UserRecord stored = null;
        // Polls for up to 50 × 100 ms (5 s), because the record for the start day is stored
        // asynchronously.
        for (int i = 0; i < 50 && stored == null; i++) {
            Thread.sleep(100);
            stored = RecordsRepository.INSTANCE.get(start.getTimeInMillis());
        }
        assertEquals(Integer.valueOf(10), stored.getState());

        tapDay(main, day(-38));
        main.findViewById(R.id.period_check_view).findViewById(100).performClick();
        idle();
        // Marking day -38 as the end moves the end there, and the day after it (-37) drops out of
        // the period.
        assertEquals(13, stateOf(day(-38)));
        assertEquals(0, stateOf(day(-37)));

        tapDay(main, start);
        // Option 110 is "No". On the start day it clears the whole period, including the shortened
        // end at -38.
        main.findViewById(R.id.period_check_view).findViewById(110).performClick();
        idle();
        assertEquals(0, stateOf(start));
        assertEquals(0, stateOf(day(-38)));

        main.findViewById(R.id.todayBtn).performClick();
        assertEquals(CalendarDay.today(), CalendarDay.from(((CompactCalendarView) main.findViewById(R.id.compactcalendar_view)).getCurrentSelectDay()));
    }

    /** J11: flow picked on a day's edit screen, a mood (mood editor) and a discharge (icon choice screen) are stored for that day. */
    @Test
    public void editScreenStoresFlowAndMood() throws Exception {
        Calendar yesterday = day(-1);
        // Makes yesterday's record, created if missing, the one the edit screen works on.
        PeriodSyncManager.INSTANCE.setCurrentRecord(PeriodRecordPolicy.INSTANCE.getOrCreateRecord(CalendarDay.from(yesterday)));
        ActivityController<NotesEditActivity> editor = Robolectric.buildActivity(NotesEditActivity.class).setup();
        NotesEditActivity notes = editor.get();
        idle();
        RecyclerView rows = notes.findViewById(R.id.rvEditViews);
        // Row 0 holds a nested list of its own, and item 1 in it is the flow choice.
        RecyclerView flowItems = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvEditListView);
        flowItems.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 3 does not edit in place: it starts the mood editor, which is checked and then built
        // from that same intent.
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent moods = shadowOf(notes).getNextStartedActivity();
        assertEquals(MoodsEditActivity.class.getName(), moods.getComponent().getClassName());

        MoodsEditActivity moodScreen = Robolectric.buildActivity(MoodsEditActivity.class, moods).setup().get();
        RecyclerView moodItems = moodScreen.findViewById(R.id.rvEditListView);
        moodItems.findViewHolderForAdapterPosition(4).itemView.performClick();

        UserRecord stored = null;
        // Keeps polling while the record is missing or its mood is still null or 0, up to 5 s.
        for (int i = 0; i < 50 && (stored == null || stored.getMood() == null || stored.getMood() == 0); i++) {
            Thread.sleep(100);
            stored = RecordsRepository.INSTANCE.get(yesterday.getTimeInMillis());
        }
        assertEquals(Integer.valueOf(512), stored.getMood());
        assertNotNull(stored.getMf());
        assertEquals(true, stored.getMf() > 0);

        // the discharge row (id 256) opens the icon choice screen of type 1; its pick shows on the row on return
        rows.scrollToPosition(5);
        // The row is scrolled into view and laid out first, because
        // findViewHolderForAdapterPosition returns null for rows that are not attached.
        idle();
        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        IconChoiceNoteActivity icons = Robolectric.buildActivity(IconChoiceNoteActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(icons.getString(R.string.activity_icon_choice_title), icons.toolbarTitleTv.getText().toString());
        RecyclerView iconItems = icons.findViewById(R.id.recyclerView);
        assertEquals(7, iconItems.getAdapter().getItemCount());
        iconItems.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Finishing the icon screen and cycling the editor through pause and resume stands for
        // coming back to it. The row is then checked after this return.
        icons.finish();
        editor.pause().resume();
        idle();
        // stored is not null here, since it was last read after the mood loop ended.
        for (int i = 0; i < 50 && (stored.getVd() == null || stored.getVd() == 0); i++) {
            Thread.sleep(100);
            stored = RecordsRepository.INSTANCE.get(yesterday.getTimeInMillis());
        }
        assertEquals(Integer.valueOf(4), stored.getVd());
        RecyclerView discharge = rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.rvEditListView);
        assertEquals(View.VISIBLE, discharge.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageSelect).getVisibility());
    }

    /** J45: a symptom picked in the quick daily log is saved for today when the log closes. */
    @Test
    public void quickLogSavesTodaysSymptom() throws Exception {
        LaunchLogActivity log = Robolectric.buildActivity(LaunchLogActivity.class).setup().get();
        idle();
        RecyclerView items = log.findViewById(R.id.recyclerView);
        // Item 1 is the symptom picked for today.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        View save = null;
        // Searches every touchable view in the window for the one whose text is the save label, so
        // the button is found wherever the layout puts it. When nothing matches, save stays null
        // and the click fails the test.
        for (View each : log.findViewById(R.id.recyclerView).getRootView().getTouchables()) {
            if (each instanceof TextView && ((TextView) each).getText().toString().equals(log.getString(R.string.save))) {
                save = each;
            }
        }
        save.performClick();
        idle();
        // the first record's medal notice, when it shows, finishes the page from its own button
        assertEquals(true, log.isFinishing() || ShadowDialog.getLatestDialog() != null);
        UserRecord today = null;
        for (int i = 0; i < 50 && (today == null || today.getSymptom() == null || today.getSymptom() == 0); i++) {
            Thread.sleep(100);
            today = RecordsRepository.INSTANCE.get(day(0).getTimeInMillis());
        }
        assertEquals(true, today.getSymptom() > 0);
    }

    private static Calendar day(int daysFromToday) {
        // Counts from CalendarDay's idea of today. Calendar.add carries over into months and
        // years, so -40 crosses month boundaries correctly.
        Calendar day = CalendarDay.today().getCalendar();
        day.add(Calendar.DATE, daysFromToday);
        return day;
    }

    private static int stateOf(Calendar day) {
        UserRecord record = PeriodSyncManager.INSTANCE.getRecordForDay(CalendarDay.from(day));
        // A day with no record, or with a null compact state, reads as 0.
        return record == null ? 0 : AppHelper.unboxIntOr(record.getCompactState(), 0);
    }

    /** Pages the calendar back to the day's month and taps its cell (7 columns, a week-day row and 6 week rows). */
    private static void tapDay(MainActivity main, Calendar day) throws Exception {
        CompactCalendarView calendar = main.findViewById(R.id.compactcalendar_view);
        // A 700 × 700 layout gives 100-px cells: 7 columns, and 7 rows made of the week-day header
        // plus 6 weeks.
        calendar.layout(0, 0, 700, 700);
        Calendar shown = Calendar.getInstance();
        shown.setTime(calendar.getFirstDayOfCurrentMonth());
        // The number of prev-month taps is the month difference. For example, if the calendar
        // shows month index 2 and the target is month 0 of the same year, that is 0·12 + 2 − 0 = 2
        // taps. If it shows month 0 of the next year and the target is month 11, that is 1·12 + 0
        // − 11 = 1 tap.
        for (int i = 0; i < (shown.get(Calendar.YEAR) - day.get(Calendar.YEAR)) * 12 + shown.get(Calendar.MONTH) - day.get(Calendar.MONTH); i++) {
            main.findViewById(R.id.ibtn_prev_month).performClick();
        }
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int weekStart = Calendar.getInstance(LocaleConfig.getAppLocale()).getFirstDayOfWeek();
        // The cell index is the 1st's offset from the locale's first week day, plus the day of the
        // month minus one. For example, with weeks starting on Sunday (1) and the 1st on a
        // Wednesday (4), the offset is 3, so day 10 is cell 12. Adding 7 keeps the offset
        // non-negative: with a Monday start (2) and the 1st on a Sunday (1), (1 − 2 + 7) % 7 = 6.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float x = cell % 7 * 100 + 50;
        // The +1 skips the week-day header row, and +50 aims at the cell's centre. Cell 12 lands
        // at x = 550, y = 250.
        float y = (cell / 7 + 1) * 100 + 50;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, make a tap that the calendar treats as
        // a click on that day.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void idle() throws Exception {
        // Five rounds, each giving the main looper 500 ms of its time and 50 ms of real time. This
        // lets database and calendar work on other threads post their results before the test
        // reads them.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}

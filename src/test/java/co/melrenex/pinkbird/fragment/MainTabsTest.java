/*
 * Drives MainActivity's tabs under Robolectric against the shared stub server. Before each test,
 * period starts are marked 30 and 2 days back. Each test builds a fresh MainActivity on one tab
 * through openTab and runs pending work with idle. It then reads views, the next started intent or
 * the stored profile. The one test that replaces the static ApiClient.predictResult puts the
 * earlier reply back when it ends. tipsCardTapped repeats the same setup as a plain static call,
 * so another test can start from the home tips card's intent.
 */
package co.melrenex.pinkbird.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.api.ApiClient;
import app.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.ReportHistoryActivity;
import co.melrenex.pinkbird.activity.TipsActivity;
import co.melrenex.pinkbird.activity.VipActivity;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.net.response.PredictBean;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RecordsRepository;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The main tabs on a history of two logged periods: 30 days ago and 2 days ago (today is period day 3). */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    /**
     * A profile is inserted only when none is stored, so running this before every test adds no
     * second one. The two starts are 28 days apart (-30 and -2), which the report test expects as
     * a cycle of 28. They make today period day 3, counting the start two days ago as day 1.
     */
    @Before
    public void logTwoPeriods() {
        if (ProfileRepository.INSTANCE.get() == null) {
            ProfileRepository.INSTANCE.insert(new UserProfile());
        }
        markStart(-30);
        markStart(-2);
    }

    /** J9: the home tips card tells which period day today is. */
    @Test
    public void homeShowsTodaysPeriodDayTip() throws Exception {
        MainActivity main = openTab(0);
        assertEquals("Period day 3", ((TextView) main.findViewById(R.id.tvTipsTitle)).getText().toString());
        assertEquals("Period day tip 3.", ((TextView) main.findViewById(R.id.tvTipsContent)).getText().toString());

        // tapOnHome returns the intent started by that one tap, so the tips intent must carry the
        // same title and text the card shows.
        Intent tips = tapOnHome(main, R.id.tvTipsContent);
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals("Period day 3", tips.getStringExtra("title"));
        assertEquals("Period day tip 3.", tips.getStringExtra("content"));
        Intent vip = tapOnHome(main, R.id.rlGoVip);
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("TabHome", vip.getStringExtra("FromPage"));
    }

    /** J36 starts here: the home tab's tips card tapped, as a user does, gives the tips chat's intent. */
    public static Intent tipsCardTapped() throws Exception {
        // Repeats what JUnit would do around a test, since this static entry point has neither
        // @BeforeClass nor @Before: the server first, then the two periods on a throwaway
        // instance.
        startServer();
        new MainTabsTest().logTwoPeriods();
        return tapOnHome(openTab(0), R.id.mTipsLl);
    }

    /**
     * Clicks the view, runs pending work, then takes the next started intent from the activity's
     * shadow, which is null if the click started nothing.
     */
    private static Intent tapOnHome(MainActivity main, int id) throws Exception {
        main.findViewById(id).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** J12: the report lists the 28-day cycle and both periods' lengths, and History opens the history screen. */
    @Test
    public void reportShowsCycleAndPeriodHistory() throws Exception {
        MainActivity main = openTab(2);
        // texts gathers every TextView's text under the list, so the 28 is found whichever row
        // holds it.
        List<String> texts = texts(main.findViewById(R.id.rv_cycle_length));
        assertTrue(texts.toString(), texts.contains("28"));
        // Each of the two periods must show a length of 5, so exactly two "5" entries are
        // expected; a third one anywhere in that list would fail.
        assertEquals(2, countOf(texts(main.findViewById(R.id.rv_period_length)), "5"));

        main.findViewById(R.id.tvRightActionBtn).performClick();
        assertEquals(ReportHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** J13: the week shows its days in order, and the days with sex logged their protected / unprotected icon. */
    @Test
    public void sexReportShowsTheWeeksRecords() throws Exception {
        // weekStart moves to the first day of this week by the default locale's rule.
        Calendar weekStart = Calendar.getInstance();
        weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
        // Today's slot in that week. With Sunday first and today Wednesday, (4 - 1 + 7) % 7 = 3.
        // Adding 7 keeps it non-negative: with Monday first and today Sunday, (1 - 2 + 7) % 7 = 6.
        int todayIndex = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - weekStart.getFirstDayOfWeek() + 7) % 7;
        // Another slot in the same week: the first, or the second when today is first, so the two
        // logged days never share a slot.
        int otherIndex = todayIndex == 0 ? 1 : 0;
        logSex(0, 16);
        // The offset in days to that slot. With today at 3 it is 0 - 3 = -3, which keeps both
        // records inside the week on screen.
        logSex(otherIndex - todayIndex, 32);
        MainActivity main = openTab(2);
        ((ViewPager) main.findViewById(R.id.vpTabPager)).setCurrentItem(1);
        idle();

        int[] days = {R.id.ivDay1, R.id.ivDay2, R.id.ivDay3, R.id.ivDay4, R.id.ivDay5, R.id.ivDay6, R.id.ivDay7};
        // Icons are compared by the resource id their drawable was created from, and the two days
        // logged with different values must show different ids.
        assertEquals(2131231047, iconOf(main.findViewById(days[todayIndex])));
        assertEquals(2131231046, iconOf(main.findViewById(days[otherIndex])));
        ViewGroup week = main.findViewById(R.id.weekDayContainer);
        Calendar lastDay = (Calendar) weekStart.clone();
        lastDay.add(Calendar.DATE, 6);
        // Each day cell's first child shows the day of month. lastDay is weekStart plus 6 days, so
        // a week starting on the 29th of a 31-day month must end on 4.
        assertEquals(String.valueOf(weekStart.get(Calendar.DAY_OF_MONTH)), ((TextView) ((ViewGroup) week.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(String.valueOf(lastDay.get(Calendar.DAY_OF_MONTH)), ((TextView) ((ViewGroup) week.getChildAt(6)).getChildAt(0)).getText().toString());
    }

    /** J14: an unpaid user sees the demo prediction, marked as such, with today's most likely mood. */
    @Test
    public void predictionShowsDemoForUnpaidUser() throws Exception {
        MainActivity main = openPredictionTab();
        // The demo mark is that string wrapped as " (...)", and both titles must end with it.
        String demo = " (" + main.getString(2131951775) + ")";
        assertTrue(((TextView) main.findViewById(R.id.tvTodayExpTitle)).getText().toString().endsWith(demo));
        assertTrue(((TextView) main.findViewById(R.id.tvForecastTitle)).getText().toString().endsWith(demo));
        assertTrue(texts(main.findViewById(R.id.forecastView1)).toString().contains("%"));
    }

    /** J14: a prediction reply with empty lists leaves the tab showing its titles, without the demo mark. */
    @Test
    public void predictionTakesAReplyWithEmptyLists() throws Exception {
        MainActivity main = openPredictionTab();
        // The current reply is kept so the finally block can put it back even when an assertion
        // fails.
        PredictBean shown = ApiClient.predictResult.getValue();
        try {
            // One data item whose four lists are all empty. postValue hands it to the main thread,
            // so idle() must run before the titles are read.
            ApiClient.predictResult.postValue(new Gson().fromJson(
                    "{\"data\":[{\"symptomPre\":[],\"commonSymptomPre\":[],\"moodPre\":[],\"commonMoodPre\":[]}]}",
                    PredictBean.class));
            idle();
            // The titles must equal the plain strings, which fails if the demo suffix is still
            // appended.
            assertEquals(main.getString(2131952306), ((TextView) main.findViewById(R.id.tvTodayExpTitle)).getText().toString());
            assertEquals(main.getString(2131952357), ((TextView) main.findViewById(R.id.tvForecastTitle)).getText().toString());
        } finally {
            // setValue applies at once on this thread, so the restore needs no looper run before
            // the next test.
            ApiClient.predictResult.setValue(shown); // the reply is kept for every later screen
        }
    }

    /** The Reports tab on its prediction page, once the prediction has loaded. */
    private static MainActivity openPredictionTab() throws Exception {
        MainActivity main = openTab(2);
        ((ViewPager) main.findViewById(R.id.vpTabPager)).setCurrentItem(2);
        // Polls up to 50 times at 100 ms, plus idle's own pauses, and stops once the loading view
        // is no longer visible. If it never hides, the activity is returned as it is and the
        // assertions decide.
        for (int i = 0; i < 50 && main.findViewById(R.id.loadingView).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        return main;
    }

    /** J15: period and cycle lengths picked on the Me tab are stored in the profile. */
    @Test
    public void meTabStoresPeriodAndCycleLength() throws Exception {
        MainActivity main = openTab(3);
        pick(main.findViewById(R.id.epvPeriodLength), 6);
        pick(main.findViewById(R.id.epvCycleLength), 30);
        UserProfile profile = ProfileRepository.INSTANCE.get();
        // The profile is saved in the background, so it is read again until both lengths match, up
        // to 50 times at 100 ms.
        for (int i = 0; i < 50 && (profile.getLop() != 6 || profile.getLoc() != 30); i++) {
            Thread.sleep(100);
            profile = ProfileRepository.INSTANCE.get();
        }
        assertEquals(Integer.valueOf(6), profile.getLop());
        assertEquals(Integer.valueOf(30), profile.getLoc());
        assertEquals("6 days", ((TextView) main.findViewById(R.id.tvPeriodLength)).getText().toString());
    }

    /**
     * Gets the app's record for that day, creating it if missing, and marks a period on it the
     * same way the app does.
     */
    private static void markStart(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        PeriodRecordPolicy.INSTANCE.markPeriod(CalendarDay.from(day), PeriodRecordPolicy.INSTANCE.getOrCreateRecord(CalendarDay.from(day)));
    }

    /**
     * Each call builds a new MainActivity through setup, switches to the tab by index (0 home, 2
     * reports, 3 Me, as the tests here use them) and lets the switch settle.
     */
    private static MainActivity openTab(int tab) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(tab);
        idle();
        return main;
    }

    /**
     * Five rounds, each running main-looper tasks due within the next 500 ms and then sleeping 50
     * ms. This gives other threads time to post results that a later round runs.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Opens the picker, turns its wheel to the value and saves. */
    private static void pick(View pickerView, int value) throws Exception {
        pickerView.performClick();
        // The opened picker is read by position: its first child's first child holds the wheel,
        // and the second child's first child is the save button.
        ViewGroup content = (ViewGroup) ((ViewGroup) pickerView).getChildAt(0);
        NumberPicker wheel = (NumberPicker) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        String[] labels = wheel.getDisplayedValues();
        for (int i = 0; i < labels.length; i++) {
            // A label matches as the bare number or as the number followed by a space, so 6
            // matches "6" or "6 days" but not "60 days". The wheel's value is its minimum plus the
            // label's index.
            if (labels[i].startsWith(value + " ") || labels[i].equals(String.valueOf(value))) {
                wheel.setValue(wheel.getMinValue() + i);
            }
        }
        ((ViewGroup) content.getChildAt(1)).getChildAt(0).performClick();
        idle();
    }

    /**
     * Sets the value on that day's record and writes it through the repository, inserting or
     * updating.
     */
    private static void logSex(int daysFromToday, int sex) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        UserRecord record = PeriodRecordPolicy.INSTANCE.getOrCreateRecord(CalendarDay.from(day));
        record.setSex(sex);
        RecordsRepository.INSTANCE.insertOrUpdate(record);
    }

    private static int iconOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static int countOf(List<String> texts, String text) {
        int count = 0;
        for (String each : texts) {
            count += each.equals(text) ? 1 : 0;
        }
        return count;
    }

    /**
     * Walks the tree depth first in child order; a view that is neither a TextView nor a ViewGroup
     * adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

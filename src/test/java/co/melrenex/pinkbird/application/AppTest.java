/*
 * Runs the real App class as the Robolectric application and checks what its start sets: the
 * static instance and context point to it, and TODAY is the current calendar day. It also checks
 * that when a rating started 9000 ms before now, bringing up an activity stores "rated" as true
 * and resets ratingStartTime to -1.
 */
package co.melrenex.pinkbird.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.util.AppPrefs;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppTest {

    @Test
    public void onCreateRunsTheInitializers() {
        App app = (App) RuntimeEnvironment.getApplication();

        assertSame(app, App.instance);
        assertSame(app, App.context);
        assertEquals(CalendarDay.today(), App.TODAY);
    }

    @Test
    public void returningLongAfterARatingStartsCountsAsRated() {
        App.ratingStartTime = System.currentTimeMillis() - 9000;

        Robolectric.buildActivity(Activity.class).setup();

        assertTrue(AppPrefs.getBoolean("rated"));
        assertEquals(-1L, App.ratingStartTime);
    }
}

/*
 * Checks where the splash screen sends the user on each launch. The launch helper builds the
 * splash and polls until it starts another activity. The two launches run in one test, so the
 * first launch must change saved state for the second one to reach Main.
 */
package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** J3: the first launch goes to the start choice, a later launch to the main screen. */
    @Test
    public void firstLaunchChoosesHowToStartLaterLaunchOpensMain() throws Exception {
        assertEquals(StartChooseActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    private static Intent launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs at most 40 rounds. Each round advances the main looper by 500 ms of looper time and
        // sleeps 100 ms of real time so off-main work can post its result. Peeking leaves the
        // intent queued for the get below.
        for (int i = 0; i < 40 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        return shadowOf(splash).getNextStartedActivity();
    }
}

package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.util.AppPrefs;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.App;

@RunWith(RobolectricTestRunner.class)
public class PatternLockActivityTest {

    /** AppPrefs keeps one preferences object for the whole class run, so no test starts with a lock set. */
    @Before
    public void noLock() {
        AppPrefs.setPrivacyHashCode("");
        AppPrefs.setPrivacyUseTouchId(false);
    }

    /** Draws the dots (0..8, row by row) the way a finger would: down on the first, moves, up. */
    private static void draw(PatternLockActivity activity, int... dots) {
        View pattern = ((FrameLayout) activity.findViewById(R.id.pvPatternView)).getChildAt(0);
        // The dots fill a centred square of side min(width, height), three cells to a side. For
        // example, in a 600x900 view each cell is 200 and the square starts 150 down, so dot 5
        // (row 1, column 2) lands at x 500, y 450.
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (pattern.getWidth() - cell * 3) / 2 + cell * (dots[i] % 3 + 0.5f);
            float y = (pattern.getHeight() - cell * 3) / 2 + cell * (dots[i] / 3 + 0.5f);
            // Only the first dot starts the gesture. Later dots are reached by moves, and the up
            // is sent at the last dot's spot.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pattern.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            if (i == dots.length - 1) {
                pattern.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static PatternLockActivity open(Intent intent) {
        return Robolectric.buildActivity(PatternLockActivity.class, intent).setup().get();
    }

    /** J28: Privacy sets a pattern (drawn twice), and the lock then opens only for that pattern. */
    @Test
    public void privacySetsPatternThatUnlocks() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().resume().get();
        privacy.findViewById(R.id.tvPrivacyLock).performClick();
        Intent setIntent = Shadows.shadowOf(privacy).getNextStartedActivity();
        assertEquals(PatternLockActivity.class.getName(), setIntent.getComponent().getClassName());

        PatternLockActivity set = open(setIntent);
        // The first drawing is kept and the second confirms it. The screen finishes only when the
        // two match.
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        assertTrue(set.isFinishing());

        Intent unlockIntent = new Intent().putExtra("action_mode", PatternLockActivity.MODE_UNLOCK);
        PatternLockActivity lock = open(unlockIntent);
        // A different pattern leaves the lock open and shows the wrong-pattern hint.
        draw(lock, 0, 3, 6, 7);
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.pattern_wrong), ((TextView) lock.findViewById(R.id.tvPatternHint)).getText().toString());
        draw(lock, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
    }

    /** A confirmation that differs from the first drawing stores nothing. */
    @Test
    public void mismatchedConfirmationKeepsNoLock() {
        PatternLockActivity set = open(new Intent().putExtra("action_mode", PatternLockActivity.MODE_SET));
        draw(set, 0, 1, 2, 5);
        draw(set, 2, 1, 0, 3);
        assertFalse(set.isFinishing());
        assertEquals("", AppPrefs.getPrivacyHashCode());
    }

    /** J28: with a lock set, a return after more than 6 s in the background asks for the pattern; a quicker one does not. */
    @Test
    public void returnAfterSixSecondsIsLocked() {
        // The lock is set directly from the hash of the same dots the tests draw, written joined
        // by dashes.
        AppPrefs.setPrivacyHashCode(PatternLockActivity.Companion.hashOf("0-1-2-5"));
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        app.onBackground();
        // Drops any start left over from earlier, so the null check below sees only what
        // onForeground starts.
        shadowApp.clearNextStartedActivities();
        app.onForeground();
        // A return right away, well under 6 s, starts nothing.
        assertNull(shadowApp.getNextStartedActivity());

        app.onBackground();
        // App code reads the real clock: the time in the background is moved back instead.
        App.Companion.setLastBackgroundTime(App.Companion.getLastBackgroundTime() - 7000);
        // Moving the time back 7 s puts the stay 1 s over the 6 s limit.
        app.onForeground();
        Intent lock = shadowApp.getNextStartedActivity();
        assertEquals(PatternLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(PatternLockActivity.MODE_UNLOCK, lock.getIntExtra("action_mode", 0));
    }

    /** J28: with Touch ID on, an enrolled finger opens the lock. */
    @Test
    public void fingerprintUnlocks() {
        AppPrefs.setPrivacyHashCode(PatternLockActivity.Companion.hashOf("0-1-2-5"));
        AppPrefs.setPrivacyUseTouchId(true);
        Application app = RuntimeEnvironment.getApplication();
        // The permission, the hardware and one enrolled finger are all set so the lock screen can
        // begin a fingerprint check.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        PatternLockActivity lock = open(new Intent().putExtra("action_mode", PatternLockActivity.MODE_UNLOCK));
        // Success is sent only after the screen is open, so it reaches the check the screen
        // started.
        fingerprints.authenticationSucceeds();
        assertTrue(lock.isFinishing());
    }
}

package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.room.RemindsRepository;

/** A JVM of its own: the app keeps logged periods in memory for the whole run. */
@RunWith(RobolectricTestRunner.class)
public class ReminderWithoutPeriodTest {

    /** Without a logged period a switch goes back off, nothing is stored and the first-mark tip is shown. */
    @Test
    public void switchStaysOffAndTipIsShown() {
        // No period is marked anywhere in this run, which is why this test needs a JVM of its own.
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        SwitchCompat periodStart = activity.findViewById(R.id.switchPeriodStartNotice);
        // With no logged period, the click is turned back and the first-mark tip opens instead.
        periodStart.performClick();

        assertFalse(periodStart.isChecked());
        assertNull(RemindsRepository.INSTANCE.get(0));
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.first_mark_tip), ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
    }
}

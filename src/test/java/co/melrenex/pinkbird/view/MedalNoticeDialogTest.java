/*
 * Checks that logging a first mood on MoodsEditActivity shows the medal dialog and stores one
 * medal row. The helper taps the list's first item, and the test then confirms that a second tap
 * adds neither a dialog nor a row.
 */
package co.melrenex.pinkbird.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.period.sync.PeriodSyncManager;
import app.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MoodsEditActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.room.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class MedalNoticeDialogTest {

    /**
     * A RecyclerView creates no children until it is measured and laid out, so it is given a fixed
     * 480 by 800 pixel frame before its first child is tapped; without this getChildAt(0) is null.
     */
    private static void tapFirstMood(MoodsEditActivity activity) {
        RecyclerView moods = activity.findViewById(R.id.rvEditListView);
        moods.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        moods.layout(0, 0, 480, 800);
        moods.getChildAt(0).performClick();
        // Runs the main-thread work the tap posted, including showing any dialog.
        ShadowLooper.idleMainLooper();
    }

    /** J44: the first logged mood earns the first-record badge, stored once; the next log shows nothing. */
    @Test
    public void firstLogEarnsTheBadgeOnce() {
        // Gives the screen today's record to log the mood into.
        PeriodSyncManager.INSTANCE.setCurrentRecord(PeriodRecordPolicy.INSTANCE.getOrCreateRecord(App.TODAY));
        MoodsEditActivity activity = Robolectric.buildActivity(MoodsEditActivity.class).setup().get();
        tapFirstMood(activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MedalNoticeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Exactly one medal row is stored after the first log.
        assertEquals(1, AppDatabase.Companion.getInstance(activity).pbMedalDao().getCount());

        // Clears the remembered dialog so the assertNull below sees only a dialog shown by the
        // second tap.
        ShadowDialog.reset();
        tapFirstMood(activity);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, AppDatabase.Companion.getInstance(activity).pbMedalDao().getCount());
    }
}

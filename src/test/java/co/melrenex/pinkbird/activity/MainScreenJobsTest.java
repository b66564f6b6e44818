/*
 * Drives MainActivity under Robolectric against the shared stub server to check main-screen jobs:
 * a server notice that appears only on the first start, the calendar explanation row that opens
 * the glossary, Me's delete all that empties local records and reports the cloud result in a
 * toast, and a new-user guide that passes touches through only where its hole lies. The tests
 * share the stub server, RecordsRepository and AppPrefs. Asynchronous work is awaited by spinning
 * the main looper in await, and latestToast reads the message out of the toast's custom view.
 */
package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalsabex.android.userguide.view.GuideLessonLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.analytics.AdmobModuleKt;
import app.util.AppPrefs;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.ad.AdmobModule;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.RecordsRepository;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test, so the server exists before the first activity makes a
        // network call; later calls to shared() reach the same instance.
        StubServer.shared();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper on each pass so
     * posted callbacks run. It returns quietly when time runs out, which leaves the failure to the
     * caller's assert; the last idle runs anything posted after the final check.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null while no toast has been shown; otherwise it reads the text of
     * R.id.toast_message inside the toast's custom view.
     */
    private static String latestToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /** J42: a notice the server hands out is shown once; the same notice on a later start is not. */
    @Test
    public void serverNoticeIsShownOnce() throws Exception {
        // Arms the stub server with a notice stamped with the current time, so the first start has
        // a notice to show.
        StubServer.shared().getAppServer().setNotice(System.currentTimeMillis());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog only appears once the server's reply has been handled, so the test polls for
        // it.
        await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(message.getContext().getString(R.string.reg_succ), message.getText().toString());

        // Clears the latest dialog, so the check below can only see a dialog raised by the second
        // start.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The condition never holds, so this waits the full five seconds, giving the second start
        // as long as the first had to show a dialog.
        await(() -> false);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** J37: the calendar tab's explanation row opens the glossary. */
    @Test
    public void calendarExplanationOpensGlossary() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tabCalendar).performClick();
        // Lets the tab switch finish, so the calendar fragment's ll_desc_container exists before
        // it is clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.ll_desc_container).performClick();
        assertEquals(GlossaryExplainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * J39 and J40: the tab switch goes on past the interstitial that never fills; Me's delete all
     * wipes the local records and the cloud account.
     */
    @Test
    public void deleteAllWipesLocalAndCloudData() throws Exception {
        // Gives the device a fixed ANDROID_ID; the refused-delete test below does not set it and
        // gets the failure toast instead.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        RecordsRepository.INSTANCE.insert(new UserRecord(System.currentTimeMillis()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the stub server has handed the device a user id.
        await(() -> AppPrefs.getUserId() > 0);
        // The ad module already holds an ad object here, yet the switch to Me below must still go
        // through.
        assertNotNull(AdmobModuleKt.getAdmobAdOrNull(AdmobModule.INSTANCE));
        activity.findViewById(R.id.tabMeFrame).performClick();
        ShadowLooper.idleMainLooper();
        // Me is tab index 3 in the tab host.
        assertEquals(3, ((FragmentTabHost) activity.findViewById(R.id.tabHost)).getCurrentTab());

        activity.findViewById(R.id.tvDeleteAll).performClick();
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Checked straight after the click with no looper idle, so the local wipe has to be
        // finished by the time performClick returns.
        assertEquals(0, RecordsRepository.INSTANCE.getRecordsCount());
        // The cloud result comes back later, as a toast.
        await(() -> latestToast() != null);
        assertEquals(activity.getString(R.string.delete_cloud_data_ok), latestToast());
    }

    /** J39: when the server refuses the delete (a device it never activated), the local wipe still stands. */
    @Test
    public void refusedCloudDeleteStillWipesLocalRecords() throws Exception {
        RecordsRepository.INSTANCE.insert(new UserRecord(System.currentTimeMillis()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tabMeFrame).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tvDeleteAll).performClick();
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> latestToast() != null);
        // The failure toast is awaited first, and the local count is checked only after it, so the
        // local wipe must outlast the refusal.
        assertEquals(activity.getString(R.string.failed_delete_cloud_data), latestToast());
        assertEquals(0, RecordsRepository.INSTANCE.getRecordsCount());
    }

    /**
     * J43: after the onboarding the new-user guide lies over the main screen; a touch outside its
     * hole is held, and a touch on the calendar tab in the hole opens the tab and moves the guide on.
     */
    @Test
    public void newUserGuideLetsTheCalendarTabTouchThrough() {
        // Makes the main screen lay the new-user guide over itself when it starts.
        AppPrefs.setShouldShowNewUserGuide(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The guide is the last child added to the content view, which puts it on top of the
        // screen.
        GuideLessonLayout guide = (GuideLessonLayout) content.getChildAt(content.getChildCount() - 1);
        FragmentTabHost tabHost = activity.findViewById(R.id.tabHost);
        assertEquals(View.VISIBLE, guide.getVisibility());
        touch(activity, activity.findViewById(R.id.tabMeFrame));
        // A touch on Me, outside the hole, is held by the guide: the tab stays at 0 and the guide
        // stays on its first step.
        assertEquals(0, tabHost.getCurrentTab());
        assertEquals(0, guide.getNextStepIndex());

        touch(activity, activity.findViewById(R.id.tabCalendar));
        assertEquals(1, tabHost.getCurrentTab());
        assertEquals(1, guide.getNextStepIndex());
    }

    /**
     * Sends DOWN and then UP at the centre of the view through the activity's whole view tree, so
     * the guide on top sees the touch first; performClick would skip the guide. For example, a
     * view at (100, 1800) that is 200 by 120 is touched at (200, 1860).
     */
    private static void touch(MainActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Opens dialogs under Robolectric that no job's own test reaches, each through the same tap,
 * notification or call the app uses. Before each test, ReminderActivityTest's per-test setup is
 * run, then the records are emptied and MensesDataProvider's caches are cleared. Helpers idle the
 * main looper before looking a dialog up, because fragment transactions and dialog shows are
 * posted and only exist once the looper runs. Several tests use fixed state, such as a device id,
 * a period start or App.isRatingPending, to pick the path the app takes.
 */
package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.api.ApiClient;
import app.api.ApiClientTest;
import app.constants.RotatingLoadingDialog;
import app.util.ReminderNotifier;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.calculator.MensesDataProvider;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.view.CalendarPermDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.results.SignUpResult;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The dialogs no job's test opens, each opened through the tap or call the app makes. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    /** The database outlives a test in this process: each test starts with no records, as a new user. */
    @Before
    public void runSavesInPlace() {
        // Runs ReminderActivityTest's own per-test setup on a fresh instance, so both classes
        // start the same way.
        new ReminderActivityTest().runSavesInPlace();
        RecordsRepository.INSTANCE.deleteAll();
        // The caches are cleared after the records, so nothing cached outlives the deleted data of
        // the previous test.
        MensesDataProvider.INSTANCE.clearCaches();
    }

    /** The text of the message dialog shown under the tag. */
    private static String message(FragmentActivity activity, String tag) {
        // The show() call only commits a fragment transaction. Until the looper runs,
        // findFragmentByTag would return null.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing dialog or message view makes this throw, which fails the calling test.
        return ((TextView) dialog.getView().findViewById(R.id.txt_dismiss_msg)).getText().toString();
    }

    private static MaterialDialog latestMaterialDialog() {
        ShadowLooper.idleMainLooper();
        // The cast throws when the latest dialog is not a MaterialDialog, so a wrong dialog fails
        // the test here.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The onboarding pages' help buttons show their help text; its button closes it. */
    @Test
    public void guideHelpButtonsExplainTheirQuestion() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.ibtGuideHelp).performClick();
        assertEquals(guide.getString(R.string.guide_period_length_help), message(guide, "helpDialog"));
        ((DialogFragment) guide.getSupportFragmentManager().findFragmentByTag("helpDialog")).getView()
                .findViewById(R.id.txt_dismiss_btn).performClick();
        // Dismissing also removes the fragment in a posted transaction, so the looper must run
        // before the tag lookup can return null.
        ShadowLooper.idleMainLooper();
        assertNull(guide.getSupportFragmentManager().findFragmentByTag("helpDialog"));

        ((ViewPager) guide.findViewById(R.id.vpGuide)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.ibtHelp).performClick();
        assertEquals(guide.getString(R.string.guide_tip_period_start_first_time), message(guide, "helpDialog"));
    }

    /** Resending the sign-up code shows the loading dialog, then tells that the code was sent. */
    @Test
    public void resentCodeIsReported() {
        // nanoTime makes the address new on every run, so the sign-up is never refused as a
        // duplicate.
        String email = "resend-" + System.nanoTime() + "@mail.test";
        // The callback ignores the outcome. The account only has to be signed up before the code
        // is resent.
        AWSMobileClient.getInstance().signUp(email, "Secret-123", null, null, new Callback<SignUpResult>() {
            public void onResult(SignUpResult result) { }
            public void onError(Exception e) { }
        });
        SendCodeActivity sendCode = Robolectric.buildActivity(SendCodeActivity.class, new Intent().putExtra("key_email", email)).setup().get();
        sendCode.findViewById(R.id.tv_resend).performClick();
        // The loading dialog must be the first dialog this test shows, before the message fragment
        // appears.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof RotatingLoadingDialog);
        assertEquals(sendCode.getString(R.string.verification_code_sent), message(sendCode, "send_sms_to_email"));
    }

    /** A tapped notes reminder opens the notes screen with the reminder's text in a dialog. */
    @Test
    public void tappedNotesReminderShowsItsText() {
        // The first argument is the notification id, the one getNotification(8) looks up later for
        // the second reminder.
        ReminderNotifier.showReminderNotification(7, 5, "Notes", "Write down today");
        NotificationManager manager = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        // getSavedIntent returns the intent inside the notification's PendingIntent, so the screen
        // starts just as it would from a tap.
        Robolectric.buildActivity(NotesEditActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup();
        MaterialDialog dialog = latestMaterialDialog();
        assertEquals("Write down today", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Two notes reminders posted in turn: tapping the second shows its own text, not the first's. */
    @Test
    public void secondNotesReminderShowsItsOwnText() {
        ReminderNotifier.showReminderNotification(7, 5, "Notes", "Write down today");
        // A different id keeps both notifications posted side by side.
        ReminderNotifier.showReminderNotification(8, 5, "Notes", "Drink more water");
        NotificationManager manager = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification second = shadowOf(manager).getNotification(8);
        // Only the second notification's own intent is opened, so the text it shows must have
        // travelled with that intent.
        Robolectric.buildActivity(NotesEditActivity.class, shadowOf(second.contentIntent).getSavedIntent()).setup();
        assertEquals("Drink more water", latestMaterialDialog().getContentView().getText().toString());
    }

    /** Turning a remind on asks for calendar access; declined, with notifications off, it points to their settings. */
    @Test
    public void remindSwitchAsksForCalendarThenNotifications() {
        ReminderActivityTest.markPeriodStartDaysAgo(5);
        NotificationManager manager = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off so that, after calendar access is declined, the app falls
        // through to the notifications prompt.
        shadowOf(manager).setNotificationsEnabled(false);
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        activity.findViewById(R.id.switchPeriodStartNotice).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        assertTrue(calendar instanceof CalendarPermDialog && calendar.isShowing());

        // Cancelling the calendar dialog closes it and opens the notification notice in its place.
        calendar.findViewById(R.id.tv_cancel).performClick();
        MaterialDialog notice = latestMaterialDialog();
        assertFalse(calendar.isShowing());
        assertEquals(activity.getString(R.string.open_notice_title), notice.getTitleView().getText().toString());
        assertEquals(activity.getString(R.string.open_notice_tip), notice.getContentView().getText().toString());
        notice.getActionButton(DialogAction.POSITIVE).performClick();
        // The notice's OK opens the system page for the app's notification settings.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** "No" on a period's end day, which the start before it still needs, explains why and keeps the mark. */
    @Test
    public void endOfARunningPeriodCannotBeCleared() {
        // A start L − 1 days ago makes today the L-th day of the period, for a period length L.
        // For example, with L = 5 the start is 4 days ago and today is day 5.
        ReminderActivityTest.markPeriodStartDaysAgo(MensesDataProvider.INSTANCE.getPeriodLength() - 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(1);
        ShadowLooper.idleMainLooper();
        // Option 110 is "No".
        main.findViewById(R.id.period_check_view).findViewById(110).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.period_end_unavailable_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the explanation is confirmed, the "yes" option (100) is still checked, so the end
        // mark was kept.
        assertTrue(((RadioButton) main.findViewById(R.id.period_check_view).findViewById(100)).isChecked());
    }

    /** The database upgrade whose download succeeds ends with the success dialog. */
    @Test
    public void downloadedUpgradeShowsSuccess() {
        // Sets a fixed ANDROID_ID and drops any session, so the upgrade runs as that device and
        // carries no login over from an earlier test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0dd5ca1e0dd5ca1e");
        ApiClient.clearSession();
        // The "upgrade_database" action starts the recovery screen on its upgrade path.
        RecoveryActivity recovery = Robolectric.buildActivity(RecoveryActivity.class, new Intent("upgrade_database")).setup().get();
        // The download finishes asynchronously, so the test waits for the first dialog instead of
        // idling a fixed time.
        ApiClientTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(recovery.getString(R.string.data_recovery_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The home screen opened by an upgrade whose download failed (the flag RecoveryActivity.goHome sets) asks for a rating; OK mails support. */
    @Test
    public void homeAfterAFailedUpgradeAsksForARating() {
        // Set before the screen is built, because MainActivity checks the flag while it starts.
        App.isRatingPending = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaterialDialog rate = latestMaterialDialog();
        assertEquals(main.getString(R.string.need_rate), rate.getContentView().getText().toString());
        // Showing the request clears the flag, so the rating is asked for only once.
        assertFalse(App.isRatingPending);
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, the way a chooser does, so the
        // inner intent is unpacked before it is checked.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }
}

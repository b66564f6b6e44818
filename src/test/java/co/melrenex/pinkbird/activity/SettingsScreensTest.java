package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import app.period.sync.AppRepositories;
import app.period.sync.PeriodSyncManager;
import app.util.AppHelper;
import app.util.AppPrefs;
import app.util.PeriodRecordPolicy;
import app.util.SupportMail;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.view.ExportPdfContentView;
import com.synerix.android.purchase.PurchaseAgent;
import com.synerix.android.purchase.data.EntitlementsBean;
import pdf.ShadowPdfDocument;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    /**
     * Saves run in place, and each test starts with no records (the database outlives a test in this process).
     * FileProvider forgets the folders it read for the last test, as each test has a data folder of its own.
     */
    @Before
    public void runSavesInPlace() throws Exception {
        new DialogsTest().runSavesInPlace();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** ButterKnife re-arms its clicks through a main-looper post: run it, so the next test's clicks count. */
    @After
    public void rearmClicks() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J29: Mood and Weight tapped off and Menstrual flow dragged by its handle below Symptoms are saved when the screen is left, and the day editor follows them. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void trackingOptionTurnedOffIsSaved() {
        ProfileRepository.INSTANCE.insert(new UserProfile());
        AppRepositories.DataStore.profileLiveData().observeForever(profile -> { });
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<TrackingOptionsActivity> controller = Robolectric.buildActivity(TrackingOptionsActivity.class).setup();
        RecyclerView active = controller.get().findViewById(R.id.rvActiveTrackingOptionsListView);
        active.getChildAt(5).findViewById(R.id.ivIcon).performClick();
        active.getChildAt(1).findViewById(R.id.ivIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View flow = active.getChildAt(0), handle = flow.findViewById(R.id.ivHandle);
        float x = handle.getLeft() + handle.getWidth() / 2f, y = flow.getTop() + handle.getTop() + handle.getHeight() / 2f;
        active.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            active.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, active.getChildAt(1).getBottom(), 0));
        }
        controller.pause().stop();
        assertEquals(Integer.valueOf(2013), ProfileRepository.INSTANCE.get().getEditVisibility());

        // Opened as Home opens it: Symptoms, flow, sex, pill, Temperature alone, discharge, activity, others, notes.
        PeriodSyncManager.INSTANCE.setCurrentRecord(PeriodRecordPolicy.INSTANCE.getOrCreateRecord(App.TODAY));
        RecyclerView rows = Robolectric.buildActivity(NotesEditActivity.class).setup().get().findViewById(R.id.rvEditViews);
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) types.append(rows.getAdapter().getItemViewType(i)).append(' ');
        assertEquals("3 2 2 2 100 3 3 3 5 ", types.toString());
        assertEquals(false, rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tvEditItemName).isShown());
    }

    /** A birthday stored in 1970 is shown on the profile screen and preselected in its picker as stored. */
    @Test
    public void birthdayIn1970IsShownAsStored() {
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.set(1970, Calendar.MAY, 10, 12, 0);
        UserProfile stored = new UserProfile();
        stored.setBirth(birth.getTimeInMillis() / 1000);
        ProfileRepository.INSTANCE.insert(stored);
        AppRepositories.DataStore.profileLiveData().observeForever(profile -> { });
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        assertEquals("1970-05-10", settings.birthdayTv.getText().toString());
        assertEquals("1970", settings.birthdayPickView.getContentByCurrValue(2));
        assertEquals(Calendar.MAY, settings.birthdayPickView.getPickerSelected(0));
        assertEquals("10", settings.birthdayPickView.getContentByCurrValue(1));
    }

    /** J30: the report lists each whole cycle (the newest period has none yet); for an unpaid user the export button opens the VIP screen. */
    @Test
    public void reportListsPeriodsAndUnpaidExportOpensVip() {
        ReminderActivityTest.markPeriodStartDaysAgo(40);
        ExportDocActivity activity = Robolectric.buildActivity(ExportDocActivity.class).setup().get();
        ViewGroup report = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.epc_view)).getChildAt(0);
        assertEquals(activity.getString(R.string.empty), ((TextView) report.getChildAt(1)).getText().toString());

        ReminderActivityTest.markPeriodStartDaysAgo(12);
        activity = Robolectric.buildActivity(ExportDocActivity.class).setup().get();
        report = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.epc_view)).getChildAt(0);
        // Title, covered dates, then the one whole cycle: 28 days from its start, no warning.
        assertEquals(3, report.getChildCount());
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -40);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DATE, -13);
        View row = report.getChildAt(2);
        assertEquals(ExportPdfContentView.getFromToDateStr(from, to), ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(activity.getResources().getQuantityString(R.plurals.days, 28, 28), ((TextView) row.findViewById(R.id.tv_cycle_length)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tv_warning).getVisibility());
        activity.findViewById(R.id.tv_export_btn).performClick();

        Intent vip = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("PageExportReport", vip.getStringExtra("FromPage"));
    }

    /** J30 for a paid user (the test's own entitlement): the report is written as a PDF, a page per A4 of report, and offered to share. */
    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void paidExportWritesThePdfAndSharesIt() throws Exception {
        ReminderActivityTest.markPeriodStartDaysAgo(12);
        EntitlementsBean entitlement = new EntitlementsBean();
        entitlement.setExpires_date_ms(System.currentTimeMillis() + 86_400_000L);
        PurchaseAgent.INSTANCE.getEntitlementRepository().getEntitlementLiveData().setValue(new ArrayList<>(Arrays.asList(entitlement)));
        try {
            ExportDocActivity activity = Robolectric.buildActivity(ExportDocActivity.class).setup().get();
            activity.findViewById(R.id.tv_export_btn).performClick();
            Intent chooser = null;
            for (int i = 0; i < 100 && chooser == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                chooser = shadowOf(activity).getNextStartedActivity();
            }

            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("application/pdf", share.getType());
            Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("co.melrenex.pinkbird.fileProvider", pdf.getAuthority());
            String text = new String(Files.readAllBytes(new File(activity.getCacheDir(), "export/" + pdf.getLastPathSegment()).toPath()), StandardCharsets.US_ASCII);
            assertTrue(text.startsWith("%PDF") && text.contains("/Count 1/") && text.contains("[0 0 595 842]"));
        } finally {
            PurchaseAgent.INSTANCE.getEntitlementRepository().getEntitlementLiveData().setValue(new ArrayList<>());
        }
    }

    /** J32: About shows the version, and the terms row opens its page in the web view. */
    @Test
    public void aboutOpensTermsPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.app_info_tv)).getText().toString().endsWith(AppHelper.getVersionName(about)));
        about.findViewById(R.id.user_agreement_tv).performClick();

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals("https://legal.example/use.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(about.getString(R.string.text_user_agreement), page.toolbarTitleTv.getText().toString());
    }

    /** J33: the feedback mail goes to support with the debug-info file attached, and counts as rated. */
    @Test
    public void feedbackMailCarriesDebugInfo() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        SupportMail.sendSupportEmail(activity);

        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.pref_item_email_feedback_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri info = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("co.melrenex.pinkbird.fileProvider", info.getAuthority());
        File file = new File(activity.getFilesDir(), "backup/" + info.getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("\"deviceInfo\""));
        assertTrue(AppPrefs.getBoolean("rated"));
    }

    /** J34: with no unread reply the badge is hidden, and the suggestion row asks the help service for a new feedback. */
    @Test
    public void suggestionOpensNewFeedback() {
        HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        assertEquals(View.GONE, help.findViewById(R.id.tvFeedbackUnreadMsg).getVisibility());
        help.findViewById(R.id.tvSuggestion).performClick();

        assertTrue(ShadowLog.getLogsForTag("Instabug").get(0).msg.contains("NEW_FEEDBACK"));
    }

    /** J35: five stars (at or above the remote-config minimum of 4) send the user to the store listing. */
    @Test
    public void fiveStarsOpenStore() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, new Intent().putExtra("FromPage", "Me")).setup().get();
        rate.findViewById(R.id.star_5).performClick();

        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + rate.getPackageName(), store.getDataString());
        assertEquals(5, AppPrefs.getInt("num_rate_star"));
        assertTrue(App.ratingStartTime > 0);
    }

    /** Fewer stars than the minimum turn the second button into feedback, which opens the mail. */
    @Test
    public void threeStarsLeadToFeedbackMail() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        rate.findViewById(R.id.star_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView other = rate.findViewById(R.id.tv_other_action);
        assertEquals(rate.getString(R.string.feedback), other.getText().toString());
        other.performClick();

        Intent chooser = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** Three stars, then five: the second button turns to rating, and tapping it no longer opens the feedback mail. */
    @Test
    public void fiveStarsAfterThreeSendNoFeedbackMail() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        rate.findViewById(R.id.star_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rate.findViewById(R.id.star_5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView other = rate.findViewById(R.id.tv_other_action);
        assertEquals(rate.getString(R.string.rate_now), other.getText().toString());
        shadowOf(rate).clearNextStartedActivities();
        other.performClick();

        assertNull(shadowOf(rate).getNextStartedActivity());
    }
}

package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.ApiClientTest;
import app.period.sync.AppRepositories;
import app.util.AccountBindManager;
import app.util.AppPrefs;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.server.model.DeviceAccount;
import co.melrenex.pinkbird.local.model.ChangeRecord;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.room.AppDatabase;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.service.AlarmService;
import co.melrenex.pinkbird.sync.DataSyncService;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J16–J21: profile, linking and signing in by e-mail, password reset, device accounts, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private static final String PASSWORD = "Secret-123";
    private String email;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    /** Each test is a new device (a real one always has its ANDROID_ID) with no session yet. */
    @Before
    public void newDevice() {
        String id = Long.toHexString(System.nanoTime());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        ApiClient.clearSession();
        email = "user-" + id + "@mail.test";
    }

    /** ButterKnife's clicks stay off until the main looper runs again after a click, also across tests. */
    @After
    public void enableClicks() {
        ShadowLooper.idleMainLooper();
    }

    /** Links an e-mail account on the link screen: sign-up, the mailed code, then sign-in and link. */
    private void linkEmail() {
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class).setup().get();
        ((EditText) link.findViewById(R.id.et_email)).setText(email);
        ((EditText) link.findViewById(R.id.et_password)).setText(PASSWORD);
        link.findViewById(R.id.tv_login).performClick();
        ApiClientTest.waitFor(() -> shadowOf(link).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult codeScreen = shadowOf(link).getNextStartedActivityForResult();
        assertEquals(201, codeScreen.requestCode);

        SendCodeActivity sendCode = Robolectric.buildActivity(SendCodeActivity.class, codeScreen.intent).setup().get();
        ((EditText) sendCode.findViewById(R.id.et_code)).setText(mailedCode());
        sendCode.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sendCode).getResultCode());
        shadowOf(link).receiveResult(codeScreen.intent, Activity.RESULT_OK, null);
        ApiClientTest.waitFor(link::isFinishing);
    }

    /** The last code the sign-in service "mailed"; the stand-in writes it to the log. */
    private String mailedCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AWSMobileClient");
        String message = logs.get(logs.size() - 1).msg;
        assertTrue(message, message.contains(email));
        return message.substring(message.length() - 6);
    }

    /** The text of the app's last toast, which shows its message in its own view. */
    private static String toastText() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /** J16: a nickname typed on the profile screen is stored in the profile. */
    @Test
    public void typedNicknameIsStoredInTheProfile() {
        ProfileRepository.INSTANCE.insert(new UserProfile());
        AppRepositories.INSTANCE.getProfile().observeForever(profile -> { });
        ApiClientTest.waitFor(() -> AppRepositories.INSTANCE.getProfile().getValue() != null);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.nickname_tv)).setText("Maya");
        ApiClientTest.waitFor(() -> "Maya".equals(ProfileRepository.INSTANCE.get().getNickname()));
    }

    /** J17: an e-mail account is linked after sign-up with the mailed code, and the profile screen names it. */
    @Test
    public void emailAccountIsLinkedAndShownOnTheProfile() {
        linkEmail();
        assertEquals(4, AppPrefs.getLoginType());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(email, ((TextView) settings.findViewById(R.id.account_name)).getText().toString());
    }

    /** J18: on a new install the linked account signs in (a wrong password is refused) and its data is fetched. */
    @Test
    public void signInToTheLinkedAccountOpensTheDownload() {
        linkEmail();
        AccountBindManager.getInstance(App.context).logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("email", email)).setup().get();
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong-1");
        login.findViewById(R.id.tv_login).performClick();
        ApiClientTest.waitFor(() -> login.getString(R.string.incorrect_email_or_password).equals(toastText()));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.tv_login).performClick();
        ApiClientTest.waitFor(login::isFinishing);
        assertEquals(RecoveryActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, AppPrefs.getLoginType());
        assertFalse(AppPrefs.getToken().isEmpty());
    }

    /** J19: a forgotten password is reset with the mailed code (a wrong code is refused), then the login opens. */
    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        linkEmail();
        FindBackActivity findBack = Robolectric.buildActivity(FindBackActivity.class).setup().get();
        findBack.findViewById(R.id.tv_reset_pwd).performClick();
        ShadowLooper.idleMainLooper();
        Intent resetIntent = shadowOf(findBack).getNextStartedActivity();
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, resetIntent).setup().get();
        ((EditText) reset.findViewById(R.id.et_email)).setText(email);
        reset.findViewById(R.id.tv_send_email).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) reset.findViewById(R.id.et_password)).setText("Secret-456");
        ((EditText) reset.findViewById(R.id.et_confirm_pwd)).setText("Secret-456");
        ((EditText) reset.findViewById(R.id.et_verify_code)).setText("x" + mailedCode().substring(1));
        reset.findViewById(R.id.tv_reset_pwd).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(reset.getString(R.string.wrong_verification_code), toastText());

        ((EditText) reset.findViewById(R.id.et_verify_code)).setText(mailedCode());
        reset.findViewById(R.id.tv_reset_pwd).performClick();
        Intent login = shadowOf(reset).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(email, login.getStringExtra("email"));
    }

    /** J20: the accounts bound to this device list the linked e-mail. */
    @Test
    public void deviceAccountsListTheLinkedEmail() {
        linkEmail();
        DeviceAccountActivity accounts = Robolectric.buildActivity(DeviceAccountActivity.class).setup().get();
        ListView list = accounts.findViewById(R.id.lv_account_list);
        ApiClientTest.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(email, ((DeviceAccount) list.getAdapter().getItem(0)).getAccount());
    }

    /** Taps log out on the profile screen, confirms, and runs the sync service it starts. */
    private SettingActivity logOut() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.logout_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent service = shadowOf(settings).getNextStartedService();
        // The profile change may first start the reminders' AlarmService (AlarmScheduler observes the profile).
        while (service.getComponent().getClassName().equals(AlarmService.class.getName())) {
            service = shadowOf(settings).getNextStartedService();
        }
        assertEquals(DataSyncService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(DataSyncService.class, service).create().handleIntent();
        return settings;
    }

    /** J21: log out syncs first, then clears the session and account and opens the main screen. */
    @Test
    public void logoutSyncsThenClearsTheAccount() {
        linkEmail();
        SettingActivity settings = logOut();
        ApiClientTest.waitFor(settings::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("close_main", false));
        assertTrue(AppPrefs.getToken().isEmpty());
        assertEquals(0, AppPrefs.getAccountType());
    }

    /** J21: when the last sync fails, log out warns of the data that would be lost; "don't sync" logs out. */
    @Test
    public void failedSyncWarnsOfDataLossBeforeLogout() {
        linkEmail();
        AppDatabase.Companion.getInstance(App.context).changesDao().insertList(java.util.Collections.singletonList(
                new ChangeRecord("alert-9-title-update", "{\"target\":\"alert\", \"uid\":9, \"method\":\"update\", \"property\":\"title\", \"value\":\"x\", \"timestamp\":2}")));
        SettingActivity settings = logOut();
        ApiClientTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.hint_logout_data_loss), warning.getContentView().getText().toString());
        assertFalse(settings.isFinishing());
        warning.getActionButton(DialogAction.NEGATIVE).performClick();
        ApiClientTest.waitFor(settings::isFinishing);
        assertTrue(AppPrefs.getToken().isEmpty());
    }
}

package app.api;

import android.os.Looper;
import android.provider.Settings;

import app.util.AccountBindManager;
import app.util.AppPrefs;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.net.response.ActivateResponse;
import co.melrenex.pinkbird.net.response.ApiCallback;
import co.melrenex.pinkbird.net.response.DeleteResponse;
import co.melrenex.pinkbird.net.response.PullResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: the device activates against the stand-in server and keeps its session when the server asks
 * for a refresh, a new activation or an upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * One server instance serves all tests of the class.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
    }

    /** A real device always has its ANDROID_ID, the uuid activation sends; Robolectric's is unset. */
    @Before
    public void setDeviceId() {
        // This must be the id passed to addLegacyUser below, or the former account is not found
        // for this device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /** Idles the main looper, where the app's callbacks run, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // 400 rounds of 50 ms give 20 s. A condition that already holds returns without idling.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait early.
                throw new AssertionError(e);
            }
        }
        // This checks again after the loop, so the last idle still counts.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs one call and returns its data; an error or failure fails the test. */
    public static <T> T await(Consumer<ApiCallback<T>> call) {
        // The slot is a one-element array because the anonymous callback can only capture final
        // locals. null means no answer yet.
        Object[] result = new Object[1];
        call.accept(new ApiCallback<T>() {
            @Override
            public void onSuccess(T data) {
                result[0] = data;
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are stored as a String to tell them from data, so a call whose data is a
                // String would be read as an error.
                result[0] = "error " + code + ": " + msg;
            }

            @Override
            public void onFailure() {
                result[0] = "failure";
            }
        });
        waitFor(() -> result[0] != null);
        if (result[0] instanceof String) {
            throw new AssertionError(result[0]);
        }
        @SuppressWarnings("unchecked") T data = (T) result[0];
        return data;
    }

    private static void activate() {
        ActivateResponse response = await(callback -> ApiClient.getInstance().activateAsync(false, callback));
        // Later tests read AppPrefs right after activate, so the identity is saved before it
        // returns.
        AccountBindManager.saveLoginIdentity(response.getData(), 0, "");
    }

    /** J8: the main screen activates a device that has no session yet and keeps its token and identity. */
    @Test
    public void mainScreenActivatesANewDevice() {
        // An empty token means no session, so the main screen has to activate.
        AppPrefs.setToken("");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Activation runs asynchronously; the token appears only after its callback.
        waitFor(() -> !AppPrefs.getToken().isEmpty());
        assertFalse(AppPrefs.getIdentityId().isEmpty());
    }

    /** Code 2019: an expired token is refreshed and the call goes through with the new one. */
    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() {
        activate();
        String token = AppPrefs.getToken();
        // Tokens issued so far are expired, so the next call is answered with code 2019.
        server.getAppServer().expireTokens();
        PullResponse pulled = await(callback -> ApiClient.getInstance().pullData(callback));
        assertEquals(200, pulled.getCode());
        // A changed token shows that a refresh happened, not that the old token still worked.
        assertNotEquals(token, AppPrefs.getToken());
    }

    /** Code 2020: the token of a deleted account is revoked, so the device activates anew. */
    @Test
    public void deletedAccountsTokenLeadsToANewActivation() {
        activate();
        DeleteResponse deleted = await(callback -> ApiClient.getInstance().deleteAccount(callback));
        assertEquals(200, deleted.getCode());
        // The identity is read after the delete and before the pull, so the comparison catches the
        // new activation.
        String identity = AppPrefs.getIdentityId();
        PullResponse pulled = await(callback -> ApiClient.getInstance().pullData(callback));
        assertEquals(200, pulled.getCode());
        assertNotEquals(identity, AppPrefs.getIdentityId());
    }

    /** Code 2010: an account of the former system is upgraded first, then the call goes through. */
    @Test
    public void formerAccountIsUpgradedBeforeTheCall() {
        // The legacy user is keyed by the same device id that setDeviceId stores.
        String token = server.getAppServer().addLegacyUser("9774d56d682e549c");
        AppPrefs.setToken(token);
        PullResponse pulled = await(callback -> ApiClient.getInstance().pullData(callback));
        assertEquals(200, pulled.getCode());
        assertNotEquals(token, AppPrefs.getToken());
        assertTrue(AppPrefs.isMigrated());
    }
}

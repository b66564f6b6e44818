/*
 * Tests the upload of the local change log to the shared test server. Each test first activates a
 * device, saves the returned login identity and empties the change table, so only the changes it
 * seeds are present. The first test syncs through the data-sync screen and its service, then pulls
 * the server's data to see the accepted change stored. The second reroutes /sync/push through a
 * handler that logs a new change mid-request, and checks that this change alone remains.
 */
package co.melrenex.pinkbird.sync;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import app.api.ApiClient;
import app.api.ApiClientTest;
import app.util.AccountBindManager;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.AccountFlowTest;
import co.melrenex.pinkbird.activity.DataSyncActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.local.model.ChangeRecord;
import co.melrenex.pinkbird.net.response.ActivateResponse;
import co.melrenex.pinkbird.net.response.PullResponse;
import co.melrenex.pinkbird.room.AppDatabase;
import co.melrenex.pinkbird.room.ChangesDao;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** J22: the upload of the local change log to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChangeSyncManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    /** J22: "sync with cloud" uploads the change log; accepted changes leave it, the one the server refused stays. */
    @Test
    public void syncUploadsChangesAndKeepsTheRefusedOne() {
        // Must run before seeding, because it logs in and clears the table.
        ChangesDao changes = activatedChanges();
        changes.insertList(Arrays.asList(
                recordAdded(),
                new ChangeRecord("alert-9-title-update", "{\"target\":\"alert\", \"uid\":9, \"method\":\"update\", \"property\":\"title\", \"value\":\"x\", \"timestamp\":2}")));

        DataSyncActivity screen = Robolectric.buildActivity(DataSyncActivity.class).setup().get();
        screen.findViewById(R.id.tvSyncWithCloud).performClick();
        // Builds the service with the intent AccountFlowTest.syncService gives for this screen and
        // runs handleIntent, so the upload finishes on the test thread before the checks.
        Robolectric.buildIntentService(DataSyncService.class, AccountFlowTest.syncService(screen)).create().handleIntent();

        List<ChangeRecord> left = changes.get();
        // Two changes went up and one is left: the added record was removed as accepted, and the
        // alert title update stays.
        assertEquals(1, left.size());
        assertEquals("alert-9-title-update", left.get(0).getKey());
        // Reading back from the server confirms the accepted add was stored with its mood of 64.
        PullResponse pulled = ApiClientTest.await(callback -> ApiClient.getInstance().pullData(callback));
        assertEquals(Integer.valueOf(64), pulled.getData().getRecords().get(0).getMood());
    }

    /** J22: a change logged while the upload is on its way stays queued for the next sync. */
    @Test
    public void changeLoggedDuringTheUploadStaysQueued() throws Exception {
        ChangesDao changes = activatedChanges();
        changes.insert(recordAdded());
        ChangeRecord loggedMeanwhile = new ChangeRecord("record-1765584000-mood-update", "{\"target\":\"record\", \"uid\":1765584000, \"method\":\"update\", \"property\":\"mood\", \"value\":32, \"timestamp\":2}");
        // getAndSet(null) hands the change to the handler only on the first push; any later push
        // gets null and inserts nothing.
        AtomicReference<ChangeRecord> pending = new AtomicReference<>(loggedMeanwhile);
        StubServer server = StubServer.shared();
        // The handler logs the change once and hands the push on to the stand-in server, mounted again under /server/.
        server.mount("/server/", server.getAppServer());
        server.mount("/sync/push", exchange -> {
            ChangeRecord logged = pending.getAndSet(null);
            if (logged != null) {
                changes.insert(logged);
            }
            // The request body and Authorization header go on to the app server under /server/, so
            // the server's own push handling still decides the answer.
            HttpURLConnection push = (HttpURLConnection) new URL(server.getUrl() + "/server/sync/push").openConnection();
            push.setDoOutput(true);
            push.setRequestProperty("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            push.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            // The body is read first because its length is needed for sendResponseHeaders; status
            // and bytes are then passed back unchanged.
            byte[] answer = push.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(push.getResponseCode(), answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });

        // Calls the sync directly, with no screen or service involved.
        ChangeSyncManager.performSync(App.context);
        // The uploaded add is gone, and the change inserted during the request is the only row
        // left.
        assertEquals(Collections.singletonList(loggedMeanwhile), changes.get());
    }

    /** The change log's entry for a day logged with mood 64. */
    private static ChangeRecord recordAdded() {
        // Timestamp 1 orders it before the updates built with timestamp 2.
        return new ChangeRecord("record-1765584000-new-insert", "{\"target\":\"record\", \"method\":\"add\", \"value\":{\"date\":1765584000, \"mood\":64, \"note\":\"\"}, \"timestamp\":1}");
    }

    private static ChangesDao activatedChanges() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Blocks until the activation callback returns.
        ActivateResponse response = ApiClientTest.await(callback -> ApiClient.getInstance().activateAsync(false, callback));
        // Stores the identity from the activation response so later requests, including the
        // forwarded push, carry its authorization.
        AccountBindManager.saveLoginIdentity(response.getData(), 0, "");
        // The database outlives a test in this process.
        ChangesDao changes = AppDatabase.Companion.getInstance(App.context).changesDao();
        changes.deleteAll();
        return changes;
    }
}

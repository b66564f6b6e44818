/*
 * Runs S3FileSync against a LocalS3Server. Before each test it sets App.context, starts the shared
 * server and signs AWSMobileClient in with a federated identity. One test uploads a note and polls
 * the store until the object exists under its notes/ key. The other fetches a note that is not yet
 * stored, writes it directly with the S3 client and fetches it again. The download helper turns
 * S3FileSync's callback into a return value.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.melrenex.pinkbird.application.App;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.FederatedSignInOptions;
import com.amazonaws.mobile.client.UserStateDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import s3store.LocalS3Server;

@RunWith(RobolectricTestRunner.class)
public class S3FileSyncTest {

    @Before
    public void signIn() throws Exception {
        App.context = RuntimeEnvironment.getApplication();
        LocalS3Server.shared();
        // Nothing waits for the sign-in result, and both callbacks drop what they receive.
        AWSMobileClient.getInstance().federatedSignIn("cognito-identity.amazonaws.com", "aws-token",
                new FederatedSignInOptions.Builder().cognitoIdentityId("identity-1").build(),
                new Callback<UserStateDetails>() {
                    @Override
                    public void onResult(UserStateDetails result) {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
    }

    /** A note uploaded under the old key prefix is read back from the store under "notes/". */
    @Test
    public void uploadedNoteIsReadBackByTheNextCall() throws Exception {
        S3FileSync.uploadNote("PinkBirdNotes/android/note-1.txt", "first note");
        // The loop waits up to 10 s for the object to appear, since the upload may finish after
        // uploadNote returns.
        for (int i = 0; i < 100 && !S3ClientManager.getInstance().getS3Client(App.context)
                .doesObjectExist("example-bucket", "notes/note-1.txt"); i++) {
            Thread.sleep(100);
        }
        assertEquals("first note", download("notes/note-1.txt"));
    }

    /** A note whose first fetch failed, before it reached the store, is fetched again once it is there, not shown blank. */
    @Test
    public void noteIsFetchedAgainAfterAFailedFetch() throws Exception {
        // note-2 is not in the store yet, so the first download must report failure through
        // onNoteFailed.
        assertEquals("failed", download("notes/note-2.txt"));
        S3ClientManager.getInstance().getS3Client(App.context)
                .putObject("example-bucket", "notes/note-2.txt", "second note");
        // If a failed fetch were kept for the key, this call would answer failed or blank instead
        // of the stored text.
        assertEquals("second note", download("notes/note-2.txt"));
    }

    /** Downloads the note through the app and answers its text, or "failed". */
    private static String download(String key) throws Exception {
        final String[] note = {null};
        S3FileSync.downloadNoteAsync(key, new S3FileSync.NoteCallback() {
            @Override
            public void onNoteLoaded(String content) {
                note[0] = content;
            }

            @Override
            public void onNoteFailed() {
                note[0] = "failed";
            }
        });
        // Polls up to 100 times at 100 ms intervals, idling the main looper so callbacks posted
        // there can run. It stops once either callback fills the slot and returns null if neither
        // does.
        for (int i = 0; i < 100 && note[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return note[0];
    }
}

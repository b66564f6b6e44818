package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.s3.model.GetObjectRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import s3store.LocalS3Server;

@RunWith(RobolectricTestRunner.class)
public class S3ClientManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startStore() throws Exception {
        LocalS3Server.shared();
    }

    /** A file queued for upload by the transfer utility is read back through the S3 client. */
    @Test
    public void uploadedObjectIsDownloadedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File note = folder.newFile("note.txt");
        Files.write(note.toPath(), "first note".getBytes(StandardCharsets.UTF_8));
        final TransferState[] state = {null};
        S3ClientManager.getInstance().getTransferUtility(context).upload("notes/note-1.txt", note)
                .setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState newState) {
                        state[0] = newState;
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        throw new AssertionError(ex);
                    }
                });
        for (int i = 0; i < 200 && state[0] != TransferState.COMPLETED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TransferState.COMPLETED, state[0]);

        File copy = new File(folder.getRoot(), "copy.txt");
        S3ClientManager.getInstance().getS3Client(context)
                .getObject(new GetObjectRequest("example-bucket", "notes/note-1.txt"), copy);
        assertEquals("first note", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }
}

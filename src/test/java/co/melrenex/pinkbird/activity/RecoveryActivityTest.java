/*
 * Checks the ways RecoveryActivity brings data back: records downloaded from the account on the
 * stub server, a report when the cloud holds nothing, a backup file exported from
 * DataSyncActivity, refusal of a file whose checksum does not match, and the snapshot written when
 * the app goes to the background. Every test keys its one record by DAY, multiplied by 1000 for
 * the record store. saveRecord leaves exactly that record in RecordsRepository, and
 * ApiClientTest.waitFor holds each test until the screen finishes.
 */
package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.api.ApiClient;
import app.api.ApiClientTest;
import app.util.AccountBindManager;
import app.util.BackupManager;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.bean.PushBean;
import co.melrenex.pinkbird.calculator.MensesDataProvider;
import co.melrenex.pinkbird.local.model.ChangeRecord;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.net.response.ActivateResponse;
import co.melrenex.pinkbird.room.AppDatabase;
import co.melrenex.pinkbird.room.RecordsRepository;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J23 download of cloud data and J24 backup files and snapshots, through the recovery screen. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryActivityTest {
    /**
     * Seconds: used as is in the change key and the change JSON, and times 1000 as the record key
     * given to UserRecord and RecordsRepository.get.
     */
    private static final long DAY = 1765584000L;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    /**
     * Expects a toast to have been shown and reads R.id.toast_message from its custom view.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /**
     * Empties the store, so the record made here is the only one, then reloads MensesDataProvider
     * so the provider's view matches the repository.
     */
    private static void saveRecord(int mood) {
        RecordsRepository.INSTANCE.deleteAll();
        UserRecord record = new UserRecord(DAY * 1000);
        record.setMood(mood);
        RecordsRepository.INSTANCE.insert(record);
        MensesDataProvider.INSTANCE.reloadFromRepository();
    }

    /** J23: the records the account keeps on the server are downloaded, then the main screen opens. */
    @Test
    public void accountsRecordsAreDownloaded() throws Exception {
        // A fixed ANDROID_ID lets the device activate on the stub server; the returned identity is
        // stored, so later calls run as that account.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ActivateResponse response = ApiClientTest.await(callback -> ApiClient.getInstance().activateAsync(false, callback));
        AccountBindManager.saveLoginIdentity(response.getData(), 0, "");
        PushBean bean = new PushBean();
        // Pushes one add change for DAY with mood 64 and expects code 200 back, so the account
        // holds that record on the server.
        bean.setQueue(Collections.singletonList(new ChangeRecord("record-" + DAY + "-new-insert",
                "{\"target\":\"record\", \"method\":\"add\", \"value\":{\"date\":" + DAY + ", \"mood\":64, \"note\":\"\"}, \"timestamp\":1}")));
        assertEquals(200, ApiClient.getInstance().pushData(bean).body().getCode());
        // Wipes the local store, so a mood of 64 found afterwards can only have come from the
        // download.
        RecordsRepository.INSTANCE.deleteAll();

        RecoveryActivity recovery = Robolectric.buildActivity(RecoveryActivity.class).setup().get();
        // The recovery screen finishes after the download and starts MainActivity.
        ApiClientTest.waitFor(recovery::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(recovery).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Integer.valueOf(64), RecordsRepository.INSTANCE.get(DAY * 1000).getMood());
    }

    /** J23: an account with nothing on the server is told so, and the main screen still opens. */
    @Test
    public void emptyCloudIsReported() {
        // A different ANDROID_ID and no stored session, so the server knows nothing of this device
        // and the cloud is empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c0ffee0ddba11");
        ApiClient.clearSession();
        RecoveryActivity recovery = Robolectric.buildActivity(RecoveryActivity.class).setup().get();
        ApiClientTest.waitFor(recovery::isFinishing);
        assertEquals(recovery.getString(R.string.data_recovery_recovery_none), toastText());
    }

    /** J24: a backup file exported on the data screen brings its records back through the recovery screen. */
    @Test
    public void exportedBackupFileIsRestored() {
        saveRecord(128);
        DataSyncActivity data = Robolectric.buildActivity(DataSyncActivity.class).setup().get();
        // Backup starts an intent that wraps the share intent in EXTRA_INTENT, with the exported
        // file's Uri in EXTRA_STREAM.
        data.findViewById(R.id.tvBackup).performClick();
        ApiClientTest.waitFor(() -> shadowOf(data).peekNextStartedActivity() != null);
        Intent share = shadowOf(data).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Wiped so that the mood checked at the end has to come from the file.
        RecordsRepository.INSTANCE.deleteAll();

        // Opening the file with ACTION_VIEW raises a dialog tagged "recovery" once the looper
        // idles; its restore button starts the restore.
        RecoveryActivity recovery = Robolectric.buildActivity(RecoveryActivity.class, new Intent(Intent.ACTION_VIEW, file)).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) recovery.getSupportFragmentManager().findFragmentByTag("recovery");
        dialog.getView().findViewById(R.id.tv_restore_btn).performClick();
        ApiClientTest.waitFor(recovery::isFinishing);
        assertEquals(Integer.valueOf(128), RecordsRepository.INSTANCE.get(DAY * 1000).getMood());
    }

    /** J24: a backup file whose MD5 does not match its data is refused with an error. */
    @Test
    public void backupFileWithAWrongChecksumIsRefused() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.pinkbirddata");
        // A file holding a data field and an MD5 field of "0", which does not match that data.
        Files.write(file.toPath(), "{\"data\":\"e30=\",\"MD5\":\"0\"}".getBytes("UTF-8"));
        RecoveryActivity recovery = Robolectric.buildActivity(RecoveryActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        // The refusal already happens during setup: the screen is finishing, no recovery dialog
        // exists, and a data_file_error toast is shown.
        assertTrue(recovery.isFinishing());
        assertNull(recovery.getSupportFragmentManager().findFragmentByTag("recovery"));
        assertEquals(recovery.getString(R.string.data_file_error), toastText());
    }

    /** J24: the snapshot written when the app goes to the background restores an emptied database. */
    @Test
    public void backgroundSnapshotRestoresAnEmptiedDatabase() {
        saveRecord(256);
        // Adds a pending change row for the same mood update, so the snapshot is written with a
        // change queue as well as the record.
        AppDatabase.Companion.getInstance(App.context).changesDao().insertList(Collections.singletonList(
                new ChangeRecord("record-" + DAY + "-mood-update", "{\"target\":\"record\", \"uid\":" + DAY + ", \"method\":\"update\", \"property\":\"mood\", \"value\":256, \"timestamp\":2}")));
        // Going to the background writes the snapshot that hasSnapshot reports below.
        App.instance.onBackground();
        RecordsRepository.INSTANCE.deleteAll();
        assertTrue(BackupManager.hasSnapshot());
        BackupManager.restoreFromSnapshot();
        assertEquals(Integer.valueOf(256), RecordsRepository.INSTANCE.get(DAY * 1000).getMood());
    }
}

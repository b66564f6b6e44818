/*
 * Packs the user profile, alerts and cycle records into a two-layer backup file and reads such
 * files back. The inner data is JSON turned into Base64 text, and that text is stored with its MD5
 * in an outer JSON object, which goes to a file in a backup folder. Exports get a dated name each
 * time, while snapshots reuse one fixed name and are written only when the change table has rows.
 * Restoring reads the snapshot, checks the checksum and passes the inner data to the sync manager.
 * Any parse or checksum failure yields null rather than an exception.
 */
package app.util;

import com.me.game.pm_tools.IoUtils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.period.sync.AppRepositories;
import app.period.sync.PeriodSyncManager;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.bean.BackupInnerData;
import co.melrenex.pinkbird.bean.BackupOuterData;
import co.melrenex.pinkbird.calculator.MensesDataProvider;
import co.melrenex.pinkbird.local.model.ChangeRecord;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.room.AppDatabase;

import com.prolificinteractive.materialcalendarview.CalendarUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.List;

public class BackupManager {

    /**
     * Used both to encode and to decode the inner JSON, so its bytes come back as the same text.
     */
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * The MD5 is compared against the Base64 text itself, not the decoded JSON, which matches how
     * buildBackupData computes it. A checksum mismatch or any exception, including a null outer
     * object or missing fields, returns null.
     */
    private static BackupInnerData decodeBackup(String base64Data) {
        BackupInnerData pbData = null;
        try {
            BackupOuterData pmData = AppHelper.getGson().fromJson(base64Data, BackupOuterData.class);
            // Only accept the payload when its MD5 matches the stored checksum
            if (TextUtils.equals(Md5Util.md5(pmData.getData()).toLowerCase(), pmData.getMD5().toLowerCase())) {
                // Base64.DEFAULT matches the encoder flag in buildBackupData. Any line breaks it
                // adds were already part of the hashed text.
                String pbJson = new String(Base64.decode(pmData.getData(), Base64.DEFAULT), UTF8_CHARSET);
                pbData = AppHelper.getGson().fromJson(pbJson, BackupInnerData.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pbData;
    }

    /**
     * An empty name falls back to a dated default name. The data is written to a ".tmp" sibling
     * and then renamed, so a write that throws leaves any earlier backup at the target path in
     * place.
     */
    private static File writeBackupFile(String filePathName) {
        BackupOuterData pmData = buildBackupData();
        File backupFile = null;
        try {
            String targetName = filePathName;
            if (TextUtils.isEmpty(filePathName)) {
                targetName = defaultBackupFileName(null);
            }
            backupFile = new File(getBackupFilePath(targetName));
            File tmpFile = new File(backupFile.getPath() + ".tmp");
            Writer f = new FileWriter(tmpFile);
            AppHelper.getGson().toJson(pmData, f);
            f.flush();
            f.close();
            // An existing file is removed only after the new backup was fully written, so it replaces it.
            if (backupFile.exists()) {
                backupFile.delete();
            }
            if (!tmpFile.renameTo(backupFile)) {
                throw new IOException("Could not move backup file into place");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null tells callers such as exportBackupFile that the backup was not written.
            backupFile = null;
        }
        return backupFile;
    }

    /**
     * Profile and alerts are the current values held by the repositories, so they may be null if
     * nothing has loaded them yet. Those nulls are serialized as they are.
     */
    private static BackupOuterData buildBackupData() {
        BackupInnerData pbData = new BackupInnerData();
        pbData.setProfile((UserProfile) AppRepositories.INSTANCE.getProfile().getValue());
        pbData.setAlerts((List) AppRepositories.INSTANCE.getAlerts().getValue());
        pbData.setRecords(MensesDataProvider.INSTANCE.getAllRecords());
        pbData.extraInfo = new BackupInnerData.ExtraBackupInfo();
        pbData.extraInfo.setLoginAccount(AppPrefs.getLoginAccount());
        pbData.extraInfo.setLoginType(AppPrefs.getLoginType());
        pbData.extraInfo.setUUID(AppHelper.getAndroidId(App.context));
        String json = AppHelper.getGson().toJson(pbData, BackupInnerData.class);
        String pbDataBase64 = Base64.encodeToString(json.getBytes(UTF8_CHARSET), Base64.DEFAULT);
        // The hash covers the Base64 string, so decodeBackup must hash getData() before decoding
        // it.
        String dataMd5 = Md5Util.md5(pbDataBase64);
        BackupOuterData pmData = new BackupOuterData();
        pmData.setData(pbDataBase64);
        pmData.setMD5(dataMd5);
        return pmData;
    }

    /**
     * A non-empty name is returned unchanged. Otherwise the name is the account prefix, or the
     * fallback prefix, followed by "-backdata-", today's date from formatIsoDate and the
     * ".pinkbirddata" extension.
     */
    private static String defaultBackupFileName(String name) {
        String fileName = name;
        if (TextUtils.isEmpty(name)) {
            String prefix = getAccountPrefix();
            if (TextUtils.isEmpty(prefix)) {
                prefix = "pinkBird";
            }
            fileName = prefix + "-backdata-" + CalendarDateUtils.formatIsoDate(CalendarUtils.getInstance()) + ".pinkbirddata";
        }
        return fileName;
    }

    /**
     * App-specific external storage is used while it is mounted, and internal storage otherwise.
     * Files written in one state are therefore not found in the other. The folder is created as a
     * side effect of the call.
     */
    private static String getBackupFilePath(String backupName) {
        String backupDir;
        String MEDIA_MOUNTED = "mounted";
        if (MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            backupDir = App.context.getExternalFilesDir(null) + File.separator + "backup";
        } else {
            backupDir = App.context.getFilesDir() + File.separator + "backup";
        }
        File dir = new File(backupDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return backupDir + File.separator + backupName;
    }

    /**
     * Returns the part before the first "@". An account with no "@", or one starting with "@"
     * (index 0), gives null.
     */
    private static String getAccountPrefix() {
        String account = AppPrefs.getLoginAccount();
        if (!TextUtils.isEmpty(account)) {
            int idx = account.indexOf("@");
            if (idx > 0) {
                return account.substring(0, idx);
            }
        }
        return null;
    }

    public static boolean hasSnapshot() {
        try {
            File snapshotFile = new File(getBackupFilePath("data-snapshot.pinkbirddata"));
            // Files of 10 bytes or less count as no snapshot. Any exception also gives false.
            return snapshotFile.exists() && snapshotFile.length() > 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Failures are swallowed: an unreadable file or a bad checksum simply leaves the user data as
     * it is.
     */
    public static void restoreFromSnapshot() {
        try {
            File snapshotFile = new File(getBackupFilePath("data-snapshot.pinkbirddata"));
            String base64 = IoUtils.readStreamText(new FileInputStream(snapshotFile));
            BackupInnerData pbData = parseBackup(base64);
            if (isValidBackup(pbData)) {
                Log.d("pinkBird::", "PbBackupManager.restoreFromSnapshotData restore user data");
                PeriodSyncManager.INSTANCE.restoreUserData(pbData, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only when the change table has rows. The table is not cleared here, and the query
     * runs on the calling thread.
     */
    public static void backupSnapshotIfChanged() {
        List<ChangeRecord> changes = AppDatabase.Companion.getInstance(App.context).changesDao().get();
        boolean hasChanged = (changes != null && changes.size() > 0);
        if (hasChanged) {
            writeBackupFile("data-snapshot.pinkbirddata");
        }
    }

    /**
     * Always uses the dated default name.
     */
    public static File exportBackupFile() {
        return writeBackupFile(null);
    }

    public static BackupInnerData parseBackup(String base64Data) {
        return decodeBackup(base64Data);
    }

    /**
     * Any non-null result counts as valid.
     */
    private static boolean isValidBackup(BackupInnerData pbData) {
        if (pbData != null) {
            pbData.getExtraInfo();
            return true;
        }
        return false;
    }
}

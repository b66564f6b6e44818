package co.melrenex.pinkbird.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;

import app.util.AppExecutors;
import app.util.AppPrefs;
import app.util.S3FileSync;

import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.calculator.MensesDataProvider;
import co.melrenex.pinkbird.local.model.ChangeRecord;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.local.model.UserRemind;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import util.AppDatabaseCompanion;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private static final long DATE = 1700000000L;

    /** The tables of version 1, then what each later version added. */
    private static final String[][] SCHEMA_STEPS = {
            {"CREATE TABLE `record` (`date` INTEGER NOT NULL, `state` INTEGER, `mf` INTEGER, `mood` INTEGER, `symptom` INTEGER, `sex` INTEGER, `drug` INTEGER, `timestamp` INTEGER, PRIMARY KEY(`date`))",
                    "CREATE TABLE `profile` (`uid` INTEGER NOT NULL, `lop` INTEGER, `loc` INTEGER, `auto_end` INTEGER, `zone` INTEGER, `step` INTEGER, `icon` TEXT, `nickname` TEXT, `birth` INTEGER, `height` INTEGER, `email` TEXT, `phone` TEXT, `token` TEXT, `timestamp` INTEGER, `editVisibility` INTEGER, PRIMARY KEY(`uid`))",
                    "CREATE TABLE `alert` (`enable` INTEGER, `title` TEXT, `content` TEXT, `time` TEXT, `timestamp` INTEGER, `uid` INTEGER NOT NULL, PRIMARY KEY(`uid`))",
                    "CREATE TABLE `changes` (`key` TEXT NOT NULL, `change` TEXT NOT NULL, PRIMARY KEY(`key`))"},
            {"ALTER TABLE `record` ADD `temp` REAL NOT NULL DEFAULT 0", "ALTER TABLE `record` ADD `weight` REAL NOT NULL DEFAULT 0", "ALTER TABLE `record` ADD `note` TEXT NOT NULL DEFAULT ''"},
            {"CREATE TABLE `medal` (`uid` INTEGER NOT NULL, `timestamp` INTEGER, PRIMARY KEY(`uid`))", "CREATE TABLE `new_function` (`id` INTEGER NOT NULL, `used` INTEGER NOT NULL, PRIMARY KEY(`id`))"},
            {"ALTER TABLE `record` ADD `vd` INTEGER DEFAULT 0", "ALTER TABLE `record` ADD `exercise` INTEGER DEFAULT 0", "ALTER TABLE `record` ADD `other` INTEGER DEFAULT 0", "CREATE TABLE `log_day` (`date` INTEGER NOT NULL, PRIMARY KEY(`date`))"},
    };

    /**
     * Shared by every test; closeDatabase() drains it with one queued task, which waits for all
     * earlier work only because there is a single thread running tasks in order.
     */
    private static final ExecutorService DISK_IO = Executors.newSingleThreadExecutor();

    private Context context;

    /** Each test starts as a fresh install: no database open or on disk, no old database merged yet. */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        App.context = context;
        // The app's start opens the database in the background (it reads the stored records, then the
        // change-log triggers are made on the library's disk threads); the test's files come after.
        for (int i = 0; i < 500 && !Boolean.TRUE.equals(MensesDataProvider.INSTANCE.getDataReady().getValue()); i++) {
            // Posted LiveData values reach getValue() only when the main looper runs. The loop
            // gives up after 500 × 20 ms = 10 s without failing.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The startup's triggers are made on the library's default disk threads, which
        // closeDatabase() does not drain, so they must exist before the database is closed and
        // deleted.
        awaitChangeTriggers(AppDatabase.Companion.getInstance(context));
        closeDatabase();
        // Room's own work and the change-log triggers run on this disk executor: one thread that
        // closeDatabase() drains, so that no task still touches a database a test has deleted.
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor() {
            @Override
            public void executeOnDiskIO(@NonNull Runnable runnable) {
                DISK_IO.execute(runnable);
            }
        });
        context.deleteDatabase(RoomMeta.DATA_BASE_NAME);
        // 0 means the old-database merge is not recorded as done, so the first open runs it.
        AppPrefs.putInt("key_migrate_old_db_result", 0);
    }

    @After
    public void tearDown() throws Exception {
        closeDatabase();
        // Null puts the library's default task executor back.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /** The database is one per process; each test starts from none, once the IO work on the last one is done. */
    /** The old app's record/reminder database, with its tables and no rows, where the app looks for it. */
    private SQLiteDatabase oldAppDatabase() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(context.getCacheDir(), "QYMini20170301-db.db"), null);
        old.execSQL("CREATE TABLE MENSES (date INTEGER, state INTEGER, menses_flow INTEGER, mood INTEGER, symptom INTEGER, sex INTEGER, drug INTEGER, timestamp INTEGER)");
        old.execSQL("CREATE TABLE REMINDER (_id INTEGER, enable INTEGER, title TEXT, content TEXT, time TEXT, timestamp INTEGER)");
        return old;
    }

    /**
     * Each drain waits at most 5 s, and a timeout is not checked; the close then goes ahead
     * anyway.
     */
    private static void closeDatabase() throws Exception {
        for (Executor executor : new Executor[]{AppExecutors.getInstance().getIoExecutor(), DISK_IO}) {
            CountDownLatch done = new CountDownLatch(1);
            executor.execute(done::countDown);
            done.await(5, TimeUnit.SECONDS);
        }
        // Clears the private singleton by reflection so the next getInstance() opens the file
        // again and runs the migrations and merge; the field name must match the companion's.
        Field field = AppDatabaseCompanion.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase database = (AppDatabase) field.get(AppDatabase.Companion);
        if (database != null) {
            database.close();
        }
        field.set(AppDatabase.Companion, null);
    }

    @Test
    public void opensOnAFreshInstall() {
        AppDatabase database = AppDatabase.Companion.getInstance(context);

        assertEquals(0, database.recordsDao().getRecordsCount());
        assertNull(database.profileDao().get());
    }

    /** A database left at each older version is migrated to the current schema, keeping its record. */
    @Test
    public void opensAfterEachMigrationPath() throws Exception {
        // Runs versions 1 up to DATA_BASE_VERSION - 1, and version v applies SCHEMA_STEPS rows 0
        // to v - 1, so SCHEMA_STEPS needs a row for every version below the current one. Version
        // 3, for example, applies the base tables, then temp/weight/note, then medal/new_function.
        for (int version = 1; version < RoomMeta.DATA_BASE_VERSION; version++) {
            closeDatabase();
            context.deleteDatabase(RoomMeta.DATA_BASE_NAME);
            File file = context.getDatabasePath(RoomMeta.DATA_BASE_NAME);
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            for (int step = 0; step < version; step++) {
                for (String sql : SCHEMA_STEPS[step]) {
                    old.execSQL(sql);
                }
            }
            // Version 1 stored the old state and mood codes.
            old.execSQL("INSERT INTO record (date, state, mood) VALUES (?, ?, ?)",
                    new Object[]{DATE, version == 1 ? 1 : 11, version == 1 ? 16 : 32});
            // Sets user_version, which Room compares with DATA_BASE_VERSION to pick the
            // migrations.
            old.setVersion(version);
            old.close();

            AppDatabase database = AppDatabase.Companion.getInstance(context);
            UserRecord record = database.recordsDao().get(DATE);

            assertEquals("from version " + version, Integer.valueOf(10), record.getState());
            assertEquals("from version " + version, Integer.valueOf(32), record.getMood());
            // The version 4 row is inserted without vd, so 0 comes from the column default; older
            // paths must also end with 0.
            assertEquals("from version " + version, Integer.valueOf(0), record.getVd());
            // Lets the trigger work finish before the next pass closes and deletes this file.
            awaitChangeTriggers(database);
        }
    }

    /** J7: the old app's record/reminder database and its profile database are merged on the first open. */
    @Test
    public void oldAppDatabasesAreMergedOnFirstOpen() throws Exception {
        SQLiteDatabase old = oldAppDatabase();
        // The old app stored the date in milliseconds; it is read back below with get(DATE) in
        // seconds.
        old.execSQL("INSERT INTO MENSES VALUES (1700000000000, 1, 8, 16, 0, 4, 1, 1700000000000)");
        old.execSQL("INSERT INTO REMINDER VALUES (5, 1, 'pill', 'take it', '08:00', 1700000000000)");
        old.close();
        // The profile database lies in the databases directory, not in the cache directory like
        // the record one.
        File misc = context.getDatabasePath("pinkbird.db");
        misc.getParentFile().mkdirs();
        old = SQLiteDatabase.openOrCreateDatabase(misc, null);
        old.execSQL("CREATE TABLE profilebean (lop INTEGER, loc INTEGER, auto_end INTEGER, zone INTEGER, step INTEGER, icon TEXT, nickname TEXT, birth INTEGER, height INTEGER, email TEXT, phone TEXT, token TEXT, editVisibility INTEGER)");
        old.execSQL("INSERT INTO profilebean VALUES (6, 30, 1, 0, 0, '', 'me', 0, 0, '', '', '', 0)");
        old.close();

        AppDatabase database = AppDatabase.Companion.getInstance(context);

        // The merge maps the old menses_flow 8, mood 16 and sex 4 to mf 16, mood 32 and sex 8.
        UserRecord record = database.recordsDao().get(DATE);
        assertEquals(Integer.valueOf(16), record.getMf());
        assertEquals(Integer.valueOf(32), record.getMood());
        assertEquals(Integer.valueOf(8), record.getSex());
        assertEquals("pill", database.remindsDao().get(5).getTitle());
        assertEquals(Integer.valueOf(30), database.profileDao().get().getLoc());
        assertTrue(App.Companion.isAdShown());
    }

    /** A record, a reminder and the profile written through the repositories come back, and each write is logged in `changes` for sync. */
    @Test
    public void repositoryWritesComeBackAndLeaveTheirChanges() throws Exception {
        AppDatabase database = AppDatabase.Companion.getInstance(context);
        // Writes made before the triggers exist leave no row in `changes`.
        awaitChangeTriggers(database);

        // The repository takes the day in milliseconds, while the DAO and the change keys use
        // seconds, as in "record-1700000000-new-insert".
        UserRecord record = new UserRecord(DATE * 1000);
        record.setMood(32);
        RecordsRepository.INSTANCE.insert(record);
        RemindsRepository.INSTANCE.insert(new UserRemind(true, "pill", "take it", "08:00", 0L, 5));
        ProfileRepository.INSTANCE.insert(new UserProfile());
        UserProfile profile = ProfileRepository.INSTANCE.get();
        profile.setLoc(30);
        ProfileRepository.INSTANCE.update(profile);

        assertEquals(Integer.valueOf(32), RecordsRepository.INSTANCE.get(DATE * 1000).getMood());
        assertEquals("pill", RemindsRepository.INSTANCE.get(5).getTitle());
        assertEquals(Integer.valueOf(30), ProfileRepository.INSTANCE.get().getLoc());
        // `key` is the primary key of `changes`, so each key holds one row.
        Map<String, String> changes = new HashMap<>();
        for (ChangeRecord change : database.changesDao().get()) {
            changes.put(change.getKey(), change.getChange());
        }
        assertTrue(changes.toString(), changes.get("record-" + DATE + "-new-insert").contains("\"mood\":32"));
        assertTrue(changes.toString(), changes.containsKey("alert-5-new-insert"));
        assertTrue(changes.toString(), changes.containsKey("profile-1-new-insert"));
        assertTrue(changes.toString(), changes.get("profile-1-loc-update").contains("\"value\":30"));
    }

    /** A day's weight, note and discharge stay as they were when the database is opened and merged again. */
    @Test
    public void mergeOnOpenKeepsTheDayDetails() throws Exception {
        UserRecord record = new UserRecord(DATE * 1000);
        record.setWeight(55.5f);
        record.setNote(S3FileSync.remoteNoteKey(DATE * 1000));
        record.setVd(4);
        RecordsRepository.INSTANCE.insert(record);
        // Closing makes the next getInstance() open the file again with the record already stored.
        closeDatabase();
        AppPrefs.putInt("key_migrate_old_db_result", 0); // the merge is not yet recorded as done, so the next open runs it

        UserRecord merged = AppDatabase.Companion.getInstance(context).recordsDao().get(DATE);

        // 55.5 is exact in a float, so no tolerance is needed.
        assertEquals(55.5f, merged.getWeight(), 0f);
        assertEquals(S3FileSync.remoteNoteKey(DATE * 1000), merged.getNote());
        assertEquals(Integer.valueOf(4), merged.getVd());
    }

    /** The old app's reminder had no text; the text typed later, and a new reminder's text with quotes, are logged in `changes` as JSON for sync. */
    @Test
    public void reminderTextsAreLoggedForSync() throws Exception {
        SQLiteDatabase old = oldAppDatabase();
        old.execSQL("INSERT INTO REMINDER VALUES (5, 1, 'pill', NULL, '08:00', 1700000000000)");
        old.close();
        AppDatabase database = AppDatabase.Companion.getInstance(context);
        awaitChangeTriggers(database);

        UserRemind remind = RemindsRepository.INSTANCE.get(5);
        remind.setContent("take it");
        RemindsRepository.INSTANCE.update(remind);
        RemindsRepository.INSTANCE.insert(new UserRemind(true, "water", "drink \"8\" glasses", "09:00", 0L, 6));

        Map<String, String> changes = new HashMap<>();
        for (ChangeRecord change : database.changesDao().get()) {
            changes.put(change.getKey(), change.getChange());
        }
        assertTrue(changes.toString(), changes.containsKey("alert-5-content-update"));
        JsonObject insert = JsonParser.parseString(changes.get("alert-6-new-insert")).getAsJsonObject();
        // The quotes must be escaped in the logged JSON, or parsing it fails.
        assertEquals("drink \"8\" glasses", insert.getAsJsonObject("value").get("content").getAsString());
    }

    /** The change-log triggers are made on the IO executor after the database opens. */
    private static void awaitChangeTriggers(AppDatabase database) throws InterruptedException {
        // Polls for at most 250 × 20 ms = 5 s.
        for (int i = 0; i < 250; i++) {
            // One trigger stands in for the whole set having been made.
            try (Cursor cursor = database.query("SELECT name FROM sqlite_master WHERE name = 'trigger_changes_any_INSERT'", null)) {
                if (cursor.moveToFirst()) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no change-log triggers");
    }
}

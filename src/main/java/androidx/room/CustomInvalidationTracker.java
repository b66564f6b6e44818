package androidx.room;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.arch.core.internal.SafeIterableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Tracks row changes in the given tables with SQLite triggers. Each insert, delete or changed
 * column writes a change id and a JSON text into changeLogTableName. A trigger on that table
 * copies the key into change_logs, and refreshRunnable reads and empties change_logs and passes
 * the change ids to observers whose patterns match.
 */
public class CustomInvalidationTracker {

    /**
     * stopTrackingTable returns early inside its UPDATE case, so the order here decides which
     * drops run before that return.
     */
    private static final String[] TRIGGERS = new String[]{"UPDATE", "DELETE", "INSERT"};
    @SuppressWarnings("WeakerAccess")
    private final RoomDatabase database;
    /**
     * Every row trigger inserts two values into this table, the change id and a JSON text, and its
     * own triggers read NEW.key. The table therefore needs exactly two columns, one of them named
     * key.
     */
    private final String changeLogTableName;
    @SuppressWarnings("WeakerAccess")
    private volatile SupportSQLiteStatement cleanupStatement;
    @SuppressWarnings("WeakerAccess")
    AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    @SuppressWarnings("WeakerAccess")
    private volatile boolean initialized = false;
    @SuppressWarnings("WeakerAccess")
    private ObservedTableTracker observedTableTracker;
    @SuppressLint("RestrictedApi")
    @SuppressWarnings("WeakerAccess")
    final SafeIterableMap<Observer, ObserverWrapper> observerMap = new SafeIterableMap<>();

    // map from table name to table id.
    androidx.collection.ArrayMap<String, Integer> tableIdLookup;
    private String[] trackedTableNames;
    /**
     * Filled in internalInit. Entries are null until then, and the trigger builders skip a null
     * entry.
     */
    private TableInfo[] tableInfos;

    private Runnable syncTriggers = new Runnable() {
        @Override
        public void run() {
            // Returning here leaves the pending flag in observedTableTracker set, so a later run still performs the
            // sync.
            if (database.inTransaction()) {
                return;
            }
            if (!ensureInitialized()) {
                return;
            }
            // An IllegalStateException or SQLiteException, including one from getWritableDatabase,
            // ends all remaining passes. endTransaction without setTransactionSuccessful rolls
            // back that pass's trigger changes.
            try {
                while (true) {
                    // Loops until no change arrived since the last snapshot, which picks up
                    // observers added while this sync ran.
                    int[] tablesToSync = observedTableTracker.getTablesToSync();
                    if (tablesToSync == null) {
                        // no more work
                        break;
                    }
                    // The array is sized by the table count in the constructor, so limit covers
                    // every tracked table id.
                    final int limit = tablesToSync.length;
                    final SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
                    try {
                        db.beginTransaction();
                        // The index is the table id, and a value of 0 means nothing to do for that
                        // table.
                        for (int tableId = 0; tableId < limit; tableId++) {
                            // 1: start tracking the table, 2: stop tracking it
                            switch (tablesToSync[tableId]) {
                                case 1:
                                    startTrackingTable(db, tableId);
                                    break;
                                case 2:
                                    stopTrackingTable(db, tableId);
                                    break;
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    // The in-progress flag is cleared only after the transaction ends, so
                    // getTablesToSync() cannot hand out the array for another sync while triggers
                    // are still being written.
                    observedTableTracker.onSyncCompleted();
                }
            } catch (IllegalStateException | SQLiteException exception) {
                // may happen if db is closed. clear the in-progress flag and log.
                observedTableTracker.onSyncCompleted();
                Log.e("Room", "Cannot run invalidation tracker. Is the db closed?",
                        exception);
            }
        }
    };
    @SuppressWarnings("WeakerAccess")
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            final Lock closeLock = database.getCloseLock$room_runtime_release();
            androidx.collection.ArraySet<String> changedTables = new androidx.collection.ArraySet<>();
            boolean hasUpdate = false;
            try {
                closeLock.lock();
                if (!ensureInitialized()) {
                    return;
                }
                // Clears the flag set by refreshVersionsAsync(), which queues a new run only once
                // this flag is false again.
                if (!pendingRefresh.compareAndSet(true, false)) {
                    return;
                }
                if (database.inTransaction()) {
                    // we will run this any ways.
                    return;
                }
                final SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
                // The read and the delete share one transaction, so they commit together. A
                // failure in between leaves change_logs as it was.
                db.beginTransaction();
                try {
                    Cursor cursor = database.query("SELECT * FROM change_logs ORDER BY timestamp ASC;",
                            null);
                    try {
                        // Column 0 is timestamp and column 1 is change_id, matching the table
                        // created in internalInit.
                        while (cursor.moveToNext()) {
                            long timestamp = cursor.getLong(0);
                            String tableName = cursor.getString(1);
                            debugLog("find new tableChangeId: " + tableName + " version: " + timestamp);
                            // change_id is the primary key of change_logs, so each change id
                            // arrives once per refresh.
                            changedTables.add(tableName);
                            hasUpdate = true;
                        }
                    } finally {
                        cursor.close();
                    }
                    // Emptying change_logs after reading means the next refresh reports only
                    // changes made since this one.
                    cleanupStatement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (IllegalStateException | SQLiteException exception) {
                // may happen if db is closed. just log.
                Log.e("Room", "Cannot run invalidation tracker. Is the db closed?",
                        exception);
            } finally {
                closeLock.unlock();
            }
            // Observers are called after closeLock is released, holding only observerMap's monitor.
            if (hasUpdate) {
                synchronized (observerMap) {
                    for (Map.Entry<Observer, ObserverWrapper> entry : observerMap) {
                        entry.getValue().notifyTables(changedTables);
                    }
                }
            }
        }
    };

    @SuppressLint("RestrictedApi")
    public CustomInvalidationTracker(RoomDatabase database,
               String changeLogTableName,
               String... tableNames) {
        this.database = database;
        this.changeLogTableName = changeLogTableName;
        // Ids run from 0 to tableNames.length - 1 and index every per-table array here and in the
        // tracker.
        observedTableTracker = new ObservedTableTracker(tableNames.length);
        tableIdLookup = new androidx.collection.ArrayMap<>();
        final int size = tableNames.length;
        trackedTableNames = new String[size];
        tableInfos = new TableInfo[size];
        for (int id = 0; id < size; id++) {
            // Locale.US keeps lowercasing independent of the device locale. A table's id is its
            // index in tableNames.
            final String tableName = tableNames[id].toLowerCase(Locale.US);
            tableIdLookup.put(tableName, id);
            trackedTableNames[id] = tableName;
        }
    }

    /**
     * The observed names act as patterns and the change id is the second argument to matches. An
     * empty array returns false.
     */
    private static boolean matchesAny(String lowercasedModifiedTableName, String[] observedTableNames) {
        for (String name : observedTableNames) {
            if (matches(name, lowercasedModifiedTableName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With users as id 0 and posts as id 1, {"users-*-*-*", "users-7-name-update", "posts-*-*-*"}
     * gives {0, 1}. An empty array gives an empty result.
     */
    private int[] resolveTableIds(String[] tableNames) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (String name: tableNames) {
            int tableId = tableIdOf(name);
            // Each id is kept once, in first-seen order, so two patterns on one table raise its
            // count only once.
            if (!ids.contains(tableId)) {
                ids.add(tableId);
            }
        }
        int[] resolvedIds = new int[ids.size()];
        for (int i = 0; i < resolvedIds.length; i++) {
            resolvedIds[i] = ids.get(i);
        }

        return resolvedIds;
    }

    /**
     * Creates the row triggers for one table, then the shared change log triggers that feed
     * change_logs.
     */
    private void startTrackingTable(SupportSQLiteDatabase db, int tableId) {
        for (String trigger : TRIGGERS) {
            switch (trigger) {
                case "UPDATE":
                    createUpdateTriggers(db, tableId);
                    break;
                case "INSERT":
                    createInsertTrigger(db, tableId);
                    break;
                case "DELETE":
                    createDeleteTrigger(db, tableId);
                    break;
            }
        }
        // Both use IF NOT EXISTS, so calling them once per tracked table creates each shared
        // trigger a single time.
        createChangeLogTrigger(db, "INSERT");
        createChangeLogTrigger(db, "UPDATE");
    }

    private void stopTrackingTable(SupportSQLiteDatabase db, int tableId) {
        final String tableName = trackedTableNames[tableId];
        final StringBuilder stringBuilder = new StringBuilder();
        for (String trigger : TRIGGERS) {
            stringBuilder.setLength(0);
            stringBuilder.append("DROP TRIGGER IF EXISTS ");
            switch (trigger) {
                case "INSERT":
                    appendTriggerName(stringBuilder, tableName, "new", "INSERT");
                    db.execSQL(stringBuilder.toString());
                    dropChangeLogTrigger(db, trigger);
                    break;
                case "UPDATE":
                    TableInfo tableInfo = tableInfos[tableId];
                    // This returns from the whole method, not just the case. Because UPDATE comes
                    // first in TRIGGERS, a table without table info has none of its triggers
                    // dropped.
                    if(tableInfo == null) return;
                    for (String column : tableInfo.columns.keySet()) {
                        stringBuilder.setLength(0);
                        stringBuilder.append("DROP TRIGGER IF EXISTS ");
                        appendTriggerName(stringBuilder, tableName, column, "UPDATE");
                        db.execSQL(stringBuilder.toString());
                    }
                    // The "any" triggers on the change log table carry no tracked table name, so
                    // every tracked table shares them. startTrackingTable recreates them with IF NOT EXISTS.
                    dropChangeLogTrigger(db, trigger);
                    break;
                case "DELETE":
                    // No change log trigger is created for DELETE, so only the row trigger is
                    // dropped here.
                    appendTriggerName(stringBuilder, tableName, "old", "DELETE");
                    db.execSQL(stringBuilder.toString());
                    break;
            }
        }
    }

    /**
     * Names follow trigger_<table>_<column>_<type> in backticks, for example
     * `trigger_users_name_UPDATE`. Create and drop must build the same name.
     */
    private static void appendTriggerName(StringBuilder builder,
                          String tableName,
                          String column,
                          String type) {
        builder.append("`")
                .append("trigger_")
                .append(tableName)
                .append("_")
                .append(column)
                .append("_")
                .append(type)
                .append("`");
    }

    private boolean isTextColumn(TableInfo.Column column) {
        // Only a declared type equal to TEXT, in any case, is quoted in the JSON. A column
        // declared VARCHAR or any other type has its value written bare.
        return column.type.equalsIgnoreCase("TEXT");
    }

    /**
     * Builds the JSON body for an insert as a fragment that sits inside the single quoted literal
     * opened by addJson. Each '||...||' closes the literal, appends the column value and reopens
     * it. For columns id INTEGER and name TEXT it yields {"id":'||NEW.id||', "name":"'||...||'"}, where the
     * TEXT value has its backslashes and double quotes escaped.
     */
    private String insertValuesJson(Map<String, TableInfo.Column> columns) {
        StringBuilder json = new StringBuilder();
        json.append("{");
        // flag turns true after the first column, so ", " goes before every later column and not
        // before the first.
        boolean flag = false;

        for (TableInfo.Column column : columns.values()) {
            if (flag) json.append(", ");
            // The timestamp column reports the trigger's current time in seconds, not the row's
            // stored value.
            if ("timestamp".equalsIgnoreCase(column.name)) {
                json.append("\"").append(column.name).append("\"")
                        .append(":")
                        .append("'||strftime('%s','now')||'");
            } else {
                // TEXT values are wrapped in JSON double quotes, and other types are inserted
                // bare.
                boolean textColumn = isTextColumn(column);
                json.append("\"").append(column.name).append("\"")
                        .append(":")
                        .append(textColumn ? "\"'||replace(replace(" : "'||")
                        .append("NEW.").append(column.name)
                        .append(textColumn ? ", '\\', '\\\\'), '\"', '\\\"')||'\"" : "||'");
            }
            flag = true;
        }
        json.append("}");
        return json.toString();
    }

    private String changeId(String tableName, String uid, String column, String type) {
        // Builds the change id as a SQL expression. With table "users", uid "OLD.id", column
        // "name" and type "update" it gives 'users-'||OLD.id||'-name-update', which for id 7
        // evaluates to users-7-name-update. Observers match these dash separated parts in
        // matches.
        return "'" + tableName + "-'||" + uid + "||'-" + column + "-" + type + "'";
    }

    private String removeJson(String tableName, String uid) {
        // With table users and uid OLD.id, a deleted row with id 7 gives {"target":"users",
        // "method":"remove", "uid":7, "timestamp":...}. The uid is written without JSON quotes.
        return "'{\"target\":\"" + tableName + "\", \"method\":\"remove\", \"uid\":'||" + uid + "||', \"timestamp\":'||strftime('%s','now')||'}'";
    }

    private String addJson(String tableName, String values) {
        // values is a fragment from insertValuesJson that sits inside this single quoted literal.
        // The whole result is one SQL string expression.
        return "'{\"target\":\"" + tableName + "\", \"method\":\"add\", \"value\":" + values
                + ", \"timestamp\":'||strftime('%s','now')|| '}'";
    }

    /**
     * For a TEXT column name the value part becomes "value":"'||replace(replace(NEW.name,
     * ...))||'", so the new value is escaped and quoted. Other types go in bare.
     */
    private String updateJson(TableInfo tableInfo, String column) {
        final String tableName = tableInfo.name;
        // The uid uses the OLD row, so the change id names the row as it was before the update.
        final String uid = "OLD." + primaryKeyColumn(tableInfo);
        // column must be a key of tableInfo.columns. createUpdateTriggers passes only such keys.
        TableInfo.Column columnInfo = tableInfo.columns.get(column);
        final String newValue = "NEW." + columnInfo.name;
        final boolean textColumn = isTextColumn(columnInfo);
        StringBuilder json = new StringBuilder();
        return json.append("'{\"target\":\"").append(tableName).append("\", \"uid\":'||").append(uid)
                .append("||', \"method\":\"update\", \"property\":\"").append(columnInfo.name)
                .append("\", \"value\":").append(textColumn ? "\"'||replace(replace(" : "'||").append(newValue)
                .append(textColumn ? ", '\\', '\\\\'), '\"', '\\\"')||'\"" : "||'")
                .append(", \"timestamp\":' ||strftime('%s','now')|| '}'").toString();
    }

    private void createChangeLogTrigger(SupportSQLiteDatabase db, String type) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.setLength(0);
        stringBuilder.append("CREATE TRIGGER IF NOT EXISTS ");
        // With changeLogTableName "changes" the names are `trigger_changes_any_INSERT` and
        // `trigger_changes_any_UPDATE`. dropChangeLogTrigger must build the same ones.
        appendTriggerName(stringBuilder, changeLogTableName, "any", type);
        // This trigger sits on the change log table and copies each new or replaced row's key
        // column into change_logs. Only INSERT and UPDATE get one, because a deleted row has no
        // NEW values.
        stringBuilder.append(" AFTER ")
                .append(type)
                .append(" ON `")
                .append(changeLogTableName)
                .append("` BEGIN INSERT OR REPLACE INTO ")
                .append("change_logs")
                .append(" VALUES(")
                .append("strftime('%s','now')")
                .append(", ")
                .append("NEW.key")
                .append("); END");

        db.execSQL(stringBuilder.toString());
    }

    private void dropChangeLogTrigger(SupportSQLiteDatabase db, String type) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.setLength(0);
        stringBuilder.append("DROP TRIGGER IF EXISTS ");
        appendTriggerName(stringBuilder, changeLogTableName, "any", type);
        db.execSQL(stringBuilder.toString());
    }

    private void createDeleteTrigger(SupportSQLiteDatabase db, int tableId) {
        StringBuilder stringBuilder = new StringBuilder();
        String tableName = trackedTableNames[tableId];
        TableInfo tableInfo = tableInfos[tableId];
        if(tableInfo == null) return;
        stringBuilder.setLength(0);
        stringBuilder.append("CREATE TRIGGER IF NOT EXISTS ");
        appendTriggerName(stringBuilder, tableName, "old", "DELETE");
        stringBuilder.append(" AFTER ")
                .append("DELETE")
                .append(" ON `")
                .append(tableName)
                .append("` BEGIN INSERT OR REPLACE INTO ")
                .append(changeLogTableName)
                .append(" VALUES(")
                .append(changeId(tableName, "OLD." + primaryKeyColumn(tableInfo),
                        "old", "DELETE".toLowerCase()))
                .append(", ")
                .append(removeJson(tableName, "OLD." + primaryKeyColumn(tableInfo)))
                .append("); END");
        db.execSQL(stringBuilder.toString());
    }

    private void createInsertTrigger(SupportSQLiteDatabase db, int tableId) {
        StringBuilder stringBuilder = new StringBuilder();
        String tableName = trackedTableNames[tableId];
        TableInfo tableInfo = tableInfos[tableId];
        if(tableInfo == null) return;
        stringBuilder.setLength(0);
        stringBuilder.append("CREATE TRIGGER IF NOT EXISTS ");
        appendTriggerName(stringBuilder, tableName, "new", "INSERT");
        stringBuilder.append(" AFTER ")
                .append("INSERT")
                .append(" ON `")
                .append(tableName)
                .append("` BEGIN INSERT OR REPLACE INTO ")
                .append(changeLogTableName)
                .append(" VALUES(")
                .append(changeId(tableName, "NEW." + primaryKeyColumn(tableInfo),
                        "new", "INSERT".toLowerCase()))
                .append(", ")
                .append(addJson(tableName, insertValuesJson(tableInfo.columns)))
                .append("); END");

        db.execSQL(stringBuilder.toString());
    }

    /**
     * Adds a trigger that sets the timestamp column to the current second when any other column of
     * a row is updated. For columns id, name and timestamp, the list is UPDATE OF id, name.
     */
    private void createModifiedTimeTrigger(SupportSQLiteDatabase db, int tableId) {
        final String tableName = trackedTableNames[tableId];
        final TableInfo tableInfo = tableInfos[tableId];
        if(tableInfo == null) return;
        final StringBuilder columns = new StringBuilder();
        boolean needComma = false;
        for (String column : tableInfo.columns.keySet()) {
            // The timestamp column is left out of UPDATE OF, so this trigger's own timestamp
            // update does not fire it again while recursive_triggers is on.
            if (column.equalsIgnoreCase("timestamp")) continue;
            if (needComma) {
                columns.append(", ");
            }
            columns.append(column);
            needComma = true;
        }
        final String rid = primaryKeyColumn(tableInfo);

        final String trigger =
                "CREATE TRIGGER IF NOT EXISTS " + tableName + "_update_modified_time_trigger "
                        + " AFTER UPDATE OF "
                        + columns.toString() + " ON " + tableName
                        + " FOR EACH ROW"
                        + "  BEGIN UPDATE " + tableName + "  SET timestamp = strftime('%s','now')"
                        + "  WHERE " + rid + " = OLD." + rid + ";"
                        + "  END";
        db.execSQL(trigger);
    }

    private void createUpdateTriggers(SupportSQLiteDatabase db, int tableId) {
        final StringBuilder stringBuilder = new StringBuilder();
        final String tableName = trackedTableNames[tableId];
        TableInfo tableInfo = tableInfos[tableId];
        if(tableInfo == null) return;
        for (String column : tableInfo.columns.keySet()) {
            // The uid is the OLD primary key, so a change to the key column itself is logged under
            // the old key.
            final String rid = "OLD." + primaryKeyColumn(tableInfo);
            stringBuilder.setLength(0);
            stringBuilder.append("CREATE TRIGGER IF NOT EXISTS ");
            appendTriggerName(stringBuilder, tableName, column, "UPDATE");
            stringBuilder.append(" AFTER ")
                    .append("UPDATE")
                    .append(" ON `")
                    .append(tableName)
                    .append("` ")
                    .append("WHEN ")
                    .append("OLD.").append(column)
                    .append(" IS NOT ")
                    .append("NEW.").append(column)
                    .append(" BEGIN INSERT OR REPLACE INTO ")
                    .append(changeLogTableName)
                    .append(" VALUES(")
                    .append(changeId(tableName, rid, column, "UPDATE".toLowerCase()))
                    .append(", ")
                    .append(updateJson(tableInfo, column))
                    .append("); END");
            db.execSQL(stringBuilder.toString());
        }

        // For a table with a timestamp column, the modified time trigger's own update fires that
        // column's update trigger whenever the stored second changes. This adds a
        // <table>-<uid>-timestamp-update entry as well.
        createModifiedTimeTrigger(db, tableId);
    }

    /**
     * Reports whether the database is open and internalInit has completed. initialized is checked
     * again after opening the database, and if it is still false the run is skipped with an error
     * log.
     */
    private boolean ensureInitialized() {
        if (!database.isOpen()) {
            return false;
        }
        if (!initialized) {
            database.getOpenHelper().getWritableDatabase();
        }
        if (!initialized) {
            Log.e("Room", "database is not initialized even though it is open");
            return false;
        }
        return true;
    }

    private int tableIdOf(String target) {
        for (String table : trackedTableNames) {
            // The first tracked name that the target equals or starts with followed by a dash
            // wins, in constructor order, so "users-*-*-*" resolves to table "users". A target
            // that matches no tracked name this way throws.
            if (target.toLowerCase().startsWith(table.toLowerCase() + "-")
                    || target.equalsIgnoreCase(table)) {
                // table is already lowercased, so the lookup uses the same key the constructor
                // stored.
                return tableIdLookup.get(table);
            }
        }

        throw new IllegalArgumentException("the table change id does not match any table "
                                            + target);
    }

    /**
     * Returns the first column, in map order, that is a primary key, or an empty string when none
     * is.
     */
    private String primaryKeyColumn(TableInfo tableInfo) {
        for (TableInfo.Column column : tableInfo.columns.values()) {
            if (column.isPrimaryKey()) {
                return column.name;
            }
        }
        return "";
    }

    // Matches dash separated parts of a change id; a "*" part in the pattern matches any part.
    static boolean matches(String pattern, String tableName) {
        // A pattern without a dash, such as a plain table name, never matches.
        if (!pattern.contains("-")) return false;
        // Without a "*" the pattern can only match a name of the same length, so this check runs
        // before splitting.
        if (!pattern.contains("*") && pattern.length() != tableName.length()) {
            return false;
        }
        // split cuts at every dash, including one inside a table name or uid value, and drops
        // trailing empty parts. For example, "users-7-" gives two parts.
        final String[] patternNames = pattern.split("-");
        final String[] actualNames = tableName.split("-");

        // Both sides must have the same number of dash separated parts. For example
        // "users-*-*-update" matches "users-7-name-update" but not "users-7-update".
        if (patternNames.length != actualNames.length) return false;

        final int length = patternNames.length;
        for (int i = 0; i < length; i++) {
            if (!TextUtils.equals(patternNames[i], "*")
                    && !TextUtils.equals(patternNames[i].toLowerCase(), actualNames[i].toLowerCase())) {
                return false;
            }
        }

        return true;
    }

    @SuppressLint("RestrictedApi")
    public void refreshVersionsAsync() {
        // Calls made while a refresh is already pending coalesce into that one run.
        if (pendingRefresh.compareAndSet(false, true)) {
            androidx.arch.core.executor.ArchTaskExecutor.getInstance().executeOnDiskIO(refreshRunnable);
        }
    }

    @SuppressLint("RestrictedApi")
    public void addObserver(Observer observer) {
        final String[] tableNames = observer.tables;
        final ObserverWrapper wrapper = new ObserverWrapper(observer, tableNames);
        ObserverWrapper currentObserver;
        synchronized (observerMap) {
            // putIfAbsent returns the existing wrapper when this observer is already registered,
            // so adding it again leaves the table counts as they are.
            currentObserver = observerMap.putIfAbsent(observer, wrapper);
        }
        // resolveTableIds throws IllegalArgumentException for a pattern that matches no tracked
        // table name.
        // A sync is queued only when some table's count went from zero to one.
        if (currentObserver == null && observedTableTracker.onAdded(resolveTableIds(tableNames))) {
            androidx.arch.core.executor.ArchTaskExecutor.getInstance().executeOnDiskIO(syncTriggers);
        }
    }

    @SuppressWarnings("WeakerAccess")
    void syncTriggers() {
        // Runs the sync on the calling thread instead of queueing it.
        syncTriggers.run();
    }

    @SuppressLint("RestrictedApi")
    void internalInit(SupportSQLiteDatabase database) {
        synchronized (this) {
            // A second initialization is logged and ignored, so tables, triggers and the prepared
            // delete are set up once.
            if (initialized) {
                Log.e("Room", "Invalidation tracker is initialized twice :/.");
                return;
            }

            for (int id = 0, size = trackedTableNames.length; id < size; id++) {
                // Table info is read here. The trigger builders produce no SQL for a table whose
                // entry is still null.
                tableInfos[id] = TableInfo.read(database, trackedTableNames[id]);
            }

            java.lang.StringBuilder changeLogTableBuilder = new java.lang.StringBuilder();
            // change_id is the primary key, so INSERT OR REPLACE keeps one row per change id with
            // its latest timestamp.
            changeLogTableBuilder.append("CREATE TABLE IF NOT EXISTS ")
                    .append("`")
                    .append("change_logs")
                    .append("` ")
                    .append("(`timestamp` INTEGER, `change_id` TEXT")
                    .append(", ")
                    .append(" PRIMARY KEY(`")
                    .append("change_id")
                    .append("`))");

            final SupportSQLiteDatabase db = database;

            db.beginTransaction();
            try {
                // prepare the recursive triggers on change log table
                db.execSQL("PRAGMA recursive_triggers='ON';");
                // prepare the change log table
                db.execSQL(changeLogTableBuilder.toString());
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // for cleaning
            cleanupStatement = database.compileStatement("DELETE FROM change_logs");
            // This is written last and is volatile, so a thread that reads initialized as true
            // also sees the tableInfos entries and cleanupStatement set above.
            initialized = true;
        }
    }

    /**
     * Keeps per-table observer counts and turns their changes into trigger actions for
     * syncTriggers. Fields are guarded by this object's monitor, apart from the returned array,
     * which is read outside it during a sync.
     */
    static class ObservedTableTracker {

        // number of observers per table
        final long[] tableObservers;

        // trigger enabled state snapshot
        final boolean[] triggerStates;

        // pending trigger change per table: 0 none, 1 add, 2 remove
        final int[] triggerStateChanges;

        // set when the trigger states need to be synced
        boolean needsSync;
        // set while a sync is in progress
        boolean pendingSync;

        ObservedTableTracker(int tableCount) {
            tableObservers = new long[tableCount];
            triggerStates = new boolean[tableCount];
            triggerStateChanges = new int[tableCount];
            Arrays.fill(tableObservers, 0);
            Arrays.fill(triggerStates, false);
        }

        /**
         * Returns the pending action per table id (0 none, 1 add, 2 remove), or null when nothing
         * changed or a sync is already running. The array returned is triggerStateChanges itself,
         * and it stays unchanged until onSyncCompleted() lets the next call through.
         */
        int[] getTablesToSync() {
            synchronized (this) {
                if (needsSync && !pendingSync) {
                    for (int i = 0, size = tableObservers.length; i < size; i++) {
                        final long changeCount = tableObservers[i];
                        final boolean newState = changeCount > 0;
                        if (newState != triggerStates[i]) {
                            // A table whose count is back at its last synced state gets 0, so
                            // adding and removing between syncs causes no trigger work.
                            triggerStateChanges[i] = newState ? 1 : 2;
                        } else {
                            triggerStateChanges[i] = 0;
                        }
                        triggerStates[i] = newState;
                    }
                    pendingSync = true;
                    needsSync = false;
                    return triggerStateChanges;
                }
                return null;
            }
        }

        /**
         * @param tableIds Table ids that needs to be updated
         * @return If this updates any table, returns true. False otherwise.
         */
        boolean onAdded(int... tableIds) {
            synchronized (this) {
                boolean needTrigger = false;
                for (int tableId : tableIds) {
                    final long prevChangeCount = tableObservers[tableId];
                    tableObservers[tableId] = prevChangeCount + 1;
                    // Only a transition from 0 to 1 changes tracking state. Further observers on
                    // the same table just raise the count.
                    if (prevChangeCount == 0) {
                        needsSync = true;
                        needTrigger = true;
                    }
                }
                return needTrigger;
            }
        }

        /**
         * Called after every sync pass, whether or not it succeeded, so the next getTablesToSync
         * can hand out work again.
         */
        void onSyncCompleted() {
            synchronized (this) {
                pendingSync = false;
            }
        }
    }

    /**
     * Does nothing when invalidated. Registering it still raises the counts for its tables.
     */
    public static class NoOpObserver extends Observer {
        public NoOpObserver(String... tables) {
            super(tables);
        }

        @Override
        public void onInvalidated(Set<String> tables) {

        }
    }

    public static abstract class Observer {
        final String[] tables;

        /**
         * Observes the given list of tables.
         *
         * @param tables The name of the tables.
         */
        public Observer(String[] tables) {
            // Copied so later edits to the caller's array do not change what is observed.
            this.tables = Arrays.copyOf(tables, tables.length);
        }

        /**
         * Called when one of the observed tables is invalidated in the database.
         *
         * @param tables A set of invalidated tables. This is useful when the observer targets
         *               multiple tables and you want to know which table is invalidated. In most
         *               cases, implementors simply throw away this Set instead of iterating.
         */
        public abstract void onInvalidated(Set<String> tables);
    }

    static class ObserverWrapper {
        final Observer observer;
        private final String[] tableNames;

        ObserverWrapper(Observer observer, String[] tableNames) {
            this.observer = observer;
            this.tableNames = tableNames;
        }

        void notifyTables(androidx.collection.ArraySet<String> invalidatedTables) {
            // The per-observer set is created on the first match only, and the observer is not
            // called when none of its patterns matched.
            Set<String> invalidatedTablesForObserver = null;
            final int limit = tableNames.length;
            // the change log table contains the newest notify of the specific table ids.
            // therefore we just need notify the needed table
            final int size = invalidatedTables.size();
            for (int i = 0; i < size; i++) {
                String tableName = invalidatedTables.valueAt(i);
                // invalidatedTables holds change ids, which matchesAny tests against this observer's
                // patterns through matches.
                final boolean invalidated = matchesAny(tableName, tableNames);
                if (invalidated) {
                    if (invalidatedTablesForObserver == null) {
                        invalidatedTablesForObserver = new androidx.collection.ArraySet<>(limit);
                    }
                    invalidatedTablesForObserver.add(tableName);
                }
            }

            if (invalidatedTablesForObserver != null) {
                // Called on the thread that ran refreshRunnable, with observerMap's monitor held.
                // Other threads calling addObserver wait until it returns.
                observer.onInvalidated(invalidatedTablesForObserver);
            }
        }
    }

    private static void debugLog(String msg) {
        Log.d("dbTracker", msg);
    }
}

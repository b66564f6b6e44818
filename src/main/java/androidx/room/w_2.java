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

public class w_2 {

    private static final String[] m = new String[]{"UPDATE", "DELETE", "INSERT"};
    @SuppressWarnings("WeakerAccess")
    private final RoomDatabase d;
    private final String g_4;
    @SuppressWarnings("WeakerAccess")
    private volatile SupportSQLiteStatement h;
    @SuppressWarnings("WeakerAccess")
    AtomicBoolean e = new AtomicBoolean(false);
    @SuppressWarnings("WeakerAccess")
    private volatile boolean f = false;
    @SuppressWarnings("WeakerAccess")
    private c_2 i;
    @SuppressLint("RestrictedApi")
    @SuppressWarnings("WeakerAccess")
    final SafeIterableMap<d_2, e_2> j = new SafeIterableMap<>();

    // map from table name to table id.
    androidx.collection.ArrayMap<String, Integer> a;
    private String[] b;
    private TableInfo[] c;

    private Runnable k = new Runnable() {
        @Override
        public void run() {
            // Returning here leaves the pending flag in i set, so a later run still performs the
            // sync.
            if (d.inTransaction()) {
                return;
            }
            if (!v()) {
                return;
            }
            try {
                while (true) {
                    // Loops until no change arrived since the last snapshot, which picks up
                    // observers added while this sync ran.
                    int[] tablesToSync = i.a();
                    if (tablesToSync == null) {
                        // no more work
                        break;
                    }
                    final int limit = tablesToSync.length;
                    final SupportSQLiteDatabase db = d.getOpenHelper().getWritableDatabase();
                    try {
                        db.beginTransaction();
                        // The index is the table id, and a value of 0 means nothing to do for that
                        // table.
                        for (int tableId = 0; tableId < limit; tableId++) {
                            // 1: start tracking the table, 2: stop tracking it
                            switch (tablesToSync[tableId]) {
                                case 1:
                                    F(db, tableId);
                                    break;
                                case 2:
                                    G(db, tableId);
                                    break;
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    // The in-progress flag is cleared only after the transaction ends, so a()
                    // cannot hand out the array for another sync while triggers are still being
                    // written.
                    i.c();
                }
            } catch (IllegalStateException | SQLiteException exception) {
                // may happen if db is closed. clear the in-progress flag and log.
                i.c();
                Log.e("Room", "Cannot run invalidation tracker. Is the db closed?",
                        exception);
            }
        }
    };
    @SuppressWarnings("WeakerAccess")
    Runnable l = new Runnable() {
        @Override
        public void run() {
            final Lock closeLock = d.getCloseLock$room_runtime_release();
            androidx.collection.ArraySet<String> changedTables = new androidx.collection.ArraySet<>();
            boolean hasUpdate = false;
            try {
                closeLock.lock();
                if (!v()) {
                    return;
                }
                // Clears the flag set by D(). D() queues a new run only once this flag is false
                // again.
                if (!e.compareAndSet(true, false)) {
                    return;
                }
                if (d.inTransaction()) {
                    // we will run this any ways.
                    return;
                }
                final SupportSQLiteDatabase db = d.getOpenHelper().getWritableDatabase();
                db.beginTransaction();
                try {
                    Cursor cursor = d.query("SELECT * FROM change_logs ORDER BY timestamp ASC;",
                            null);
                    try {
                        // Column 0 is timestamp and column 1 is change_id, matching the table
                        // created in y.
                        while (cursor.moveToNext()) {
                            long timestamp = cursor.getLong(0);
                            String tableName = cursor.getString(1);
                            C("find new tableChangeId: " + tableName + " version: " + timestamp);
                            changedTables.add(tableName);
                            hasUpdate = true;
                        }
                    } finally {
                        cursor.close();
                    }
                    // Emptying change_logs after reading means the next refresh reports only
                    // changes made since this one.
                    h.executeUpdateDelete();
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
            // Observers are called after closeLock is released, holding only j's monitor.
            if (hasUpdate) {
                synchronized (j) {
                    for (Map.Entry<d_2, e_2> entry : j) {
                        entry.getValue().a(changedTables);
                    }
                }
            }
        }
    };

    @SuppressLint("RestrictedApi")
    public w_2(RoomDatabase database,
               String changeLogTableName,
               String... tableNames) {
        this.d = database;
        this.g_4 = changeLogTableName;
        i = new c_2(tableNames.length);
        a = new androidx.collection.ArrayMap<>();
        final int size = tableNames.length;
        b = new String[size];
        c = new TableInfo[size];
        for (int id = 0; id < size; id++) {
            // Locale.US keeps lowercasing independent of the device locale. A table's id is its
            // index in tableNames.
            final String tableName = tableNames[id].toLowerCase(Locale.US);
            a.put(tableName, id);
            b[id] = tableName;
        }
    }

    private static boolean A(String lowercasedModifiedTableName, String[] observedTableNames) {
        for (String name : observedTableNames) {
            if (z(name, lowercasedModifiedTableName)) {
                return true;
            }
        }
        return false;
    }

    private int[] E(String[] tableNames) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (String name: tableNames) {
            int tableId = w(name);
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
    private void F(SupportSQLiteDatabase db, int tableId) {
        for (String trigger : m) {
            switch (trigger) {
                case "UPDATE":
                    t(db, tableId);
                    break;
                case "INSERT":
                    r(db, tableId);
                    break;
                case "DELETE":
                    q(db, tableId);
                    break;
            }
        }
        p(db, "INSERT");
        p(db, "UPDATE");
    }

    private void G(SupportSQLiteDatabase db, int tableId) {
        final String tableName = b[tableId];
        final StringBuilder stringBuilder = new StringBuilder();
        for (String trigger : m) {
            stringBuilder.setLength(0);
            stringBuilder.append("DROP TRIGGER IF EXISTS ");
            switch (trigger) {
                case "INSERT":
                    j(stringBuilder, tableName, "new", "INSERT");
                    db.execSQL(stringBuilder.toString());
                    u(db, trigger);
                    break;
                case "UPDATE":
                    TableInfo tableInfo = c[tableId];
                    // This returns from the whole method, not just the case. Because UPDATE comes
                    // first in m, a table without table info has none of its triggers dropped.
                    if(tableInfo == null) return;
                    for (String column : tableInfo.columns.keySet()) {
                        stringBuilder.setLength(0);
                        stringBuilder.append("DROP TRIGGER IF EXISTS ");
                        j(stringBuilder, tableName, column, "UPDATE");
                        db.execSQL(stringBuilder.toString());
                    }
                    // The "any" triggers on the change log table carry no tracked table name, so
                    // every tracked table shares them. F recreates them with IF NOT EXISTS.
                    u(db, trigger);
                    break;
                case "DELETE":
                    j(stringBuilder, tableName, "old", "DELETE");
                    db.execSQL(stringBuilder.toString());
                    break;
            }
        }
    }

    /**
     * Names follow trigger_<table>_<column>_<type> in backticks, for example
     * `trigger_users_name_UPDATE`. Create and drop must build the same name.
     */
    private static void j(StringBuilder builder,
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

    private boolean B(TableInfo.Column column) {
        return column.type.equalsIgnoreCase("TEXT");
    }

    /**
     * Builds the JSON body for an insert as a fragment that sits inside the single quoted literal
     * opened by m. Each '||...||' closes the literal, appends the column value and reopens it. For
     * columns id INTEGER and name TEXT it yields {"id":'||NEW.id||', "name":"'||...||'"}, where the
     * TEXT value has its backslashes and double quotes escaped.
     */
    private String n(Map<String, TableInfo.Column> columns) {
        StringBuilder json = new StringBuilder();
        json.append("{");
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
                boolean textColumn = B(column);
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

    private String k(String tableName, String uid, String column, String type) {
        // Builds the change id as a SQL expression. With table "users", uid "OLD.id", column
        // "name" and type "update" it gives 'users-'||OLD.id||'-name-update', which for id 7
        // evaluates to users-7-name-update. Observers match these dash separated parts in z.
        return "'" + tableName + "-'||" + uid + "||'-" + column + "-" + type + "'";
    }

    private String l(String tableName, String uid) {
        return "'{\"target\":\"" + tableName + "\", \"method\":\"remove\", \"uid\":'||" + uid + "||', \"timestamp\":'||strftime('%s','now')||'}'";
    }

    private String m(String tableName, String values) {
        return "'{\"target\":\"" + tableName + "\", \"method\":\"add\", \"value\":" + values
                + ", \"timestamp\":'||strftime('%s','now')|| '}'";
    }

    private String o(TableInfo tableInfo, String column) {
        final String tableName = tableInfo.name;
        // The uid uses the OLD row, so the change id names the row as it was before the update.
        final String uid = "OLD." + x(tableInfo);
        TableInfo.Column columnInfo = tableInfo.columns.get(column);
        final String newValue = "NEW." + columnInfo.name;
        final boolean textColumn = B(columnInfo);
        StringBuilder json = new StringBuilder();
        return json.append("'{\"target\":\"").append(tableName).append("\", \"uid\":'||").append(uid)
                .append("||', \"method\":\"update\", \"property\":\"").append(columnInfo.name)
                .append("\", \"value\":").append(textColumn ? "\"'||replace(replace(" : "'||").append(newValue)
                .append(textColumn ? ", '\\', '\\\\'), '\"', '\\\"')||'\"" : "||'")
                .append(", \"timestamp\":' ||strftime('%s','now')|| '}'").toString();
    }

    private void p(SupportSQLiteDatabase db, String type) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.setLength(0);
        stringBuilder.append("CREATE TRIGGER IF NOT EXISTS ");
        j(stringBuilder, g_4, "any", type);
        // This trigger sits on the change log table and copies each new or replaced row's key
        // column into change_logs. Only INSERT and UPDATE get one, because a deleted row has no
        // NEW values.
        stringBuilder.append(" AFTER ")
                .append(type)
                .append(" ON `")
                .append(g_4)
                .append("` BEGIN INSERT OR REPLACE INTO ")
                .append("change_logs")
                .append(" VALUES(")
                .append("strftime('%s','now')")
                .append(", ")
                .append("NEW.key")
                .append("); END");

        db.execSQL(stringBuilder.toString());
    }

    private void u(SupportSQLiteDatabase db, String type) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.setLength(0);
        stringBuilder.append("DROP TRIGGER IF EXISTS ");
        j(stringBuilder, g_4, "any", type);
        db.execSQL(stringBuilder.toString());
    }

    private void q(SupportSQLiteDatabase db, int tableId) {
        StringBuilder stringBuilder = new StringBuilder();
        String tableName = b[tableId];
        TableInfo tableInfo = c[tableId];
        if(tableInfo == null) return;
        stringBuilder.setLength(0);
        stringBuilder.append("CREATE TRIGGER IF NOT EXISTS ");
        j(stringBuilder, tableName, "old", "DELETE");
        stringBuilder.append(" AFTER ")
                .append("DELETE")
                .append(" ON `")
                .append(tableName)
                .append("` BEGIN INSERT OR REPLACE INTO ")
                .append(g_4)
                .append(" VALUES(")
                .append(k(tableName, "OLD." + x(tableInfo),
                        "old", "DELETE".toLowerCase()))
                .append(", ")
                .append(l(tableName, "OLD." + x(tableInfo)))
                .append("); END");
        db.execSQL(stringBuilder.toString());
    }

    private void r(SupportSQLiteDatabase db, int tableId) {
        StringBuilder stringBuilder = new StringBuilder();
        String tableName = b[tableId];
        TableInfo tableInfo = c[tableId];
        if(tableInfo == null) return;
        stringBuilder.setLength(0);
        stringBuilder.append("CREATE TRIGGER IF NOT EXISTS ");
        j(stringBuilder, tableName, "new", "INSERT");
        stringBuilder.append(" AFTER ")
                .append("INSERT")
                .append(" ON `")
                .append(tableName)
                .append("` BEGIN INSERT OR REPLACE INTO ")
                .append(g_4)
                .append(" VALUES(")
                .append(k(tableName, "NEW." + x(tableInfo),
                        "new", "INSERT".toLowerCase()))
                .append(", ")
                .append(m(tableName, n(tableInfo.columns)))
                .append("); END");

        db.execSQL(stringBuilder.toString());
    }

    private void s(SupportSQLiteDatabase db, int tableId) {
        final String tableName = b[tableId];
        final TableInfo tableInfo = c[tableId];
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
        final String rid = x(tableInfo);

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

    private void t(SupportSQLiteDatabase db, int tableId) {
        final StringBuilder stringBuilder = new StringBuilder();
        final String tableName = b[tableId];
        TableInfo tableInfo = c[tableId];
        if(tableInfo == null) return;
        for (String column : tableInfo.columns.keySet()) {
            final String rid = "OLD." + x(tableInfo);
            stringBuilder.setLength(0);
            stringBuilder.append("CREATE TRIGGER IF NOT EXISTS ");
            j(stringBuilder, tableName, column, "UPDATE");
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
                    .append(g_4)
                    .append(" VALUES(")
                    .append(k(tableName, rid, column, "UPDATE".toLowerCase()))
                    .append(", ")
                    .append(o(tableInfo, column))
                    .append("); END");
            db.execSQL(stringBuilder.toString());
        }

        s(db, tableId);
    }

    /**
     * Reports whether the database is open and y has completed. f is checked again after N(), and
     * if it is still false the run is skipped with an error log.
     */
    private boolean v() {
        if (!d.isOpen()) {
            return false;
        }
        if (!f) {
            d.getOpenHelper().getWritableDatabase();
        }
        if (!f) {
            Log.e("Room", "database is not initialized even though it is open");
            return false;
        }
        return true;
    }

    private int w(String target) {
        for (String table : b) {
            // The first tracked name that the target equals or starts with followed by a dash
            // wins, in constructor order, so "users-*-*-*" resolves to table "users". A target
            // that matches no tracked name this way throws.
            if (target.toLowerCase().startsWith(table.toLowerCase() + "-")
                    || target.equalsIgnoreCase(table)) {
                return a.get(table);
            }
        }

        throw new IllegalArgumentException("the table change id does not match any table "
                                            + target);
    }

    /**
     * Returns the first column, in map order, whose d() is true, or an empty string when none is.
     */
    private String x(TableInfo tableInfo) {
        for (TableInfo.Column column : tableInfo.columns.values()) {
            if (column.isPrimaryKey()) {
                return column.name;
            }
        }
        return "";
    }

    // Matches dash separated parts of a change id; a "*" part in the pattern matches any part.
    static boolean z(String pattern, String tableName) {
        // A pattern without a dash, such as a plain table name, never matches.
        if (!pattern.contains("-")) return false;
        // Without a "*" the pattern can only match a name of the same length, so this check runs
        // before splitting.
        if (!pattern.contains("*") && pattern.length() != tableName.length()) {
            return false;
        }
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
    public void D() {
        // Calls made while a refresh is already pending coalesce into that one run.
        if (e.compareAndSet(false, true)) {
            androidx.arch.core.executor.ArchTaskExecutor.getInstance().executeOnDiskIO(l);
        }
    }

    @SuppressLint("RestrictedApi")
    public void i(d_2 observer) {
        final String[] tableNames = observer.a;
        final e_2 wrapper = new e_2(observer, tableNames);
        e_2 currentObserver;
        synchronized (j) {
            currentObserver = j.putIfAbsent(observer, wrapper);
        }
        // E throws IllegalArgumentException for a pattern that starts with no tracked table name.
        // A sync is queued only when some table's count went from zero to one.
        if (currentObserver == null && i.b(E(tableNames))) {
            androidx.arch.core.executor.ArchTaskExecutor.getInstance().executeOnDiskIO(k);
        }
    }

    @SuppressWarnings("WeakerAccess")
    void H() {
        // Runs the sync on the calling thread instead of queueing it.
        k.run();
    }

    @SuppressLint("RestrictedApi")
    void y(SupportSQLiteDatabase database) {
        synchronized (this) {
            // A second initialization is logged and ignored, so tables, triggers and the prepared
            // delete are set up once.
            if (f) {
                Log.e("Room", "Invalidation tracker is initialized twice :/.");
                return;
            }

            for (int id = 0, size = b.length; id < size; id++) {
                // Table info is read here. The trigger builders produce no SQL for a table whose
                // entry is still null.
                c[id] = TableInfo.read(database, b[id]);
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
            h = database.compileStatement("DELETE FROM change_logs");
            f = true;
        }
    }

    static class c_2 {

        // number of observers per table
        final long[] a;

        // trigger enabled state snapshot
        final boolean[] b;

        // pending trigger change per table: 0 none, 1 add, 2 remove
        final int[] c;

        // set when the trigger states need to be synced
        boolean d;
        // set while a sync is in progress
        boolean e;

        c_2(int tableCount) {
            a = new long[tableCount];
            b = new boolean[tableCount];
            c = new int[tableCount];
            Arrays.fill(a, 0);
            Arrays.fill(b, false);
        }

        /**
         * Returns the pending action per table id (0 none, 1 add, 2 remove), or null when nothing
         * changed or a sync is already running. The array returned is c itself, and it stays
         * unchanged until c() lets the next call through.
         */
        int[] a() {
            synchronized (this) {
                if (d && !e) {
                    for (int i = 0, size = a.length; i < size; i++) {
                        final long changeCount = a[i];
                        final boolean newState = changeCount > 0;
                        if (newState != b[i]) {
                            // A table whose count is back at its last synced state gets 0, so
                            // adding and removing between syncs causes no trigger work.
                            c[i] = newState ? 1 : 2;
                        } else {
                            c[i] = 0;
                        }
                        b[i] = newState;
                    }
                    e = true;
                    d = false;
                    return c;
                }
                return null;
            }
        }

        /**
         * @param tableIds Table ids that needs to be updated
         * @return If this updates any table, returns true. False otherwise.
         */
        boolean b(int... tableIds) {
            synchronized (this) {
                boolean needTrigger = false;
                for (int tableId : tableIds) {
                    final long prevChangeCount = a[tableId];
                    a[tableId] = prevChangeCount + 1;
                    // Only a transition from 0 to 1 changes tracking state. Further observers on
                    // the same table just raise the count.
                    if (prevChangeCount == 0) {
                        d = true;
                        needTrigger = true;
                    }
                }
                return needTrigger;
            }
        }

        void c() {
            synchronized (this) {
                e = false;
            }
        }
    }

    /**
     * Does nothing when invalidated. Registering it still raises the counts for its tables.
     */
    public static class f_2 extends d_2 {
        public f_2(String... tables) {
            super(tables);
        }

        @Override
        public void a(Set<String> tables) {

        }
    }

    public static abstract class d_2 {
        final String[] a;

        /**
         * Observes the given list of tables.
         *
         * @param tables The name of the tables.
         */
        public d_2(String[] tables) {
            // Copied so later edits to the caller's array do not change what is observed.
            this.a = Arrays.copyOf(tables, tables.length);
        }

        /**
         * Called when one of the observed tables is invalidated in the database.
         *
         * @param tables A set of invalidated tables. This is useful when the observer targets
         *               multiple tables and you want to know which table is invalidated. In most
         *               cases, implementors simply throw away this Set instead of iterating.
         */
        public abstract void a(Set<String> tables);
    }

    static class e_2 {
        final d_2 b;
        private final String[] a;

        e_2(d_2 observer, String[] tableNames) {
            this.b = observer;
            this.a = tableNames;
        }

        void a(androidx.collection.ArraySet<String> invalidatedTables) {
            // The per-observer set is created on the first match only, and the observer is not
            // called when none of its patterns matched.
            Set<String> invalidatedTablesForObserver = null;
            final int limit = a.length;
            // the change log table contains the newest notify of the specific table ids.
            // therefore we just need notify the needed table
            final int size = invalidatedTables.size();
            for (int i = 0; i < size; i++) {
                String tableName = invalidatedTables.valueAt(i);
                // invalidatedTables holds change ids, which A tests against this observer's
                // patterns through z.
                final boolean invalidated = A(tableName, a);
                if (invalidated) {
                    if (invalidatedTablesForObserver == null) {
                        invalidatedTablesForObserver = new androidx.collection.ArraySet<>(limit);
                    }
                    invalidatedTablesForObserver.add(tableName);
                }
            }

            if (invalidatedTablesForObserver != null) {
                b.a(invalidatedTablesForObserver);
            }
        }
    }

    private static void C(String msg) {
        Log.d("dbTracker", msg);
    }
}

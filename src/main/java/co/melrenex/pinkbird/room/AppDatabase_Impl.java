/*
 * Backs AppDatabase with seven tables: log_day, profile, record, new_function, medal, alert and
 * changes. createOpenHelper hands Room an open-helper callback that creates, drops and checks
 * these tables. It also writes an identity hash that must match the one compared on later opens.
 * createInvalidationTracker names the same tables so observers learn of writes, and clearAllTables
 * empties them in one transaction. Each DAO getter builds its implementation once, under a lock on
 * the database, and returns that instance afterwards. The table list appears in the create, drop,
 * validate, tracker and clear steps, so adding or renaming a table means changing each of them.
 */
package co.melrenex.pinkbird.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is null until its getter first runs. volatile makes an instance written under
   * the lock visible to threads that read the field without the lock.
   */
  private volatile LogDayDao _logDaysDao;

  private volatile ProfileDao _profileDao;

  private volatile RecordsDao _recordsDao;

  private volatile NewFunctionDao _newFunctionDao;

  private volatile PbMedalDao _pbMedalDao;

  private volatile RemindsDao _remindsDao;

  private volatile ChangesDao _changesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // RoomOpenHelper gets the schema version from RoomMeta plus the identity hash, passed twice as
    // the current and the legacy hash. On open it compares them with the row stored in
    // room_master_table and uses this delegate to create, drop or validate tables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(RoomMeta.DATA_BASE_VERSION) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Runs when the file is new and again after dropAllTables, and IF NOT EXISTS keeps a
        // repeated run from failing. The date is the primary key of log_day, so it holds at most
        // one row per date.
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_day` (`date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        // profile is keyed by uid, and every column apart from uid accepts null, so a UserProfile
        // with unset fields can be stored. The 15 columns here must match the 15 checked in
        // onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`uid` INTEGER NOT NULL, `lop` INTEGER, `loc` INTEGER, `auto_end` INTEGER, `zone` INTEGER, `step` INTEGER, `icon` TEXT, `nickname` TEXT, `birth` INTEGER, `height` INTEGER, `email` TEXT, `phone` TEXT, `token` TEXT, `timestamp` INTEGER, `editVisibility` INTEGER, PRIMARY KEY(`uid`))");
        // record holds at most one row per date. temp, weight and note are NOT NULL, so SQLite
        // rejects a row with a null note; PullResponse.ensureFieldNotNull turns null notes from
        // the server into empty strings. vd, exercise and other default to 0 when an insert leaves
        // them out.
        db.execSQL("CREATE TABLE IF NOT EXISTS `record` (`date` INTEGER NOT NULL, `state` INTEGER, `mf` INTEGER, `mood` INTEGER, `vd` INTEGER DEFAULT 0, `exercise` INTEGER DEFAULT 0, `other` INTEGER DEFAULT 0, `symptom` INTEGER, `sex` INTEGER, `drug` INTEGER, `temp` REAL NOT NULL, `weight` REAL NOT NULL, `note` TEXT NOT NULL, `timestamp` INTEGER, PRIMARY KEY(`date`))");
        // new_function stores used as an INTEGER, so the Boolean of NewFunction is kept as 0 or 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `new_function` (`id` INTEGER NOT NULL, `used` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The medal timestamp may be null, although PbMedal defaults it to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `medal` (`uid` INTEGER NOT NULL, `timestamp` INTEGER, PRIMARY KEY(`uid`))");
        // alert declares uid last but still uses it as the sole primary key, and all its other
        // columns accept null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `alert` (`enable` INTEGER, `title` TEXT, `content` TEXT, `time` TEXT, `timestamp` INTEGER, `uid` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        // changes is keyed by a text key, so each key holds one change string at a time.
        db.execSQL("CREATE TABLE IF NOT EXISTS `changes` (`key` TEXT NOT NULL, `change` TEXT NOT NULL, PRIMARY KEY(`key`))");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        // room_master_table holds the identity hash. INSERT OR REPLACE on a fixed id keeps a
        // single row, so a repeated create overwrites it instead of adding another.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'aeee1a160ee3c95cadbf01e81b7726e7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Used for destructive rebuilds: every table and its data is dropped, and createAllTables
        // then makes the tables again, empty.
        db.execSQL("DROP TABLE IF EXISTS `log_day`");
        db.execSQL("DROP TABLE IF EXISTS `profile`");
        db.execSQL("DROP TABLE IF EXISTS `record`");
        db.execSQL("DROP TABLE IF EXISTS `new_function`");
        db.execSQL("DROP TABLE IF EXISTS `medal`");
        db.execSQL("DROP TABLE IF EXISTS `alert`");
        db.execSQL("DROP TABLE IF EXISTS `changes`");
        // The callback list is read into a local once. Each registered callback hears
        // onDestructiveMigration after the drops, so it can react to the lost data.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Runs only on first creation, after createAllTables, so callbacks can seed the new
        // tables.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The handle is stored and the invalidation tracker set up on it before any user callback
        // runs. Writes made inside an onOpen callback therefore already reach observers.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Drops FTS content-sync triggers before migrations run; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file, table by table in creation order. The first mismatch returns false with an
        // Expected/Found text naming the table and its entity class. Room then refuses to open the
        // database.
        final HashMap<String, TableInfo.Column> _columnsLogDay = new HashMap<String, TableInfo.Column>(1);
        // Each Column gives the name, the type, the NOT NULL flag, the position in the primary key
        // (0 when not part of it) and the default. Here date is NOT NULL and the first key column.
        _columnsLogDay.put("date", new TableInfo.Column("date", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogDay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogDay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogDay = new TableInfo("log_day", _columnsLogDay, _foreignKeysLogDay, _indicesLogDay);
        final TableInfo _existingLogDay = TableInfo.read(db, "log_day");
        // Equality covers columns, foreign keys and indices. An extra column, a changed type or a
        // lost default in the file therefore counts as a mismatch.
        if (!_infoLogDay.equals(_existingLogDay)) {
          return new RoomOpenHelper.ValidationResult(false, "log_day(co.melrenex.pinkbird.local.model.LogDayBean).\n"
                  + " Expected:\n" + _infoLogDay + "\n"
                  + " Found:\n" + _existingLogDay);
        }
        // Capacity 15 matches the 15 profile columns, and uid is the only NOT NULL one.
        final HashMap<String, TableInfo.Column> _columnsProfile = new HashMap<String, TableInfo.Column>(15);
        _columnsProfile.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("lop", new TableInfo.Column("lop", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("loc", new TableInfo.Column("loc", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("auto_end", new TableInfo.Column("auto_end", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("zone", new TableInfo.Column("zone", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("step", new TableInfo.Column("step", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("birth", new TableInfo.Column("birth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("height", new TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("editVisibility", new TableInfo.Column("editVisibility", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfile = new TableInfo("profile", _columnsProfile, _foreignKeysProfile, _indicesProfile);
        final TableInfo _existingProfile = TableInfo.read(db, "profile");
        if (!_infoProfile.equals(_existingProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "profile(co.melrenex.pinkbird.local.model.UserProfile).\n"
                  + " Expected:\n" + _infoProfile + "\n"
                  + " Found:\n" + _existingProfile);
        }
        // The record check must mirror the CREATE statement: 14 columns, date as the key, three
        // NOT NULL columns and three defaults.
        final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(14);
        _columnsRecord.put("date", new TableInfo.Column("date", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("state", new TableInfo.Column("state", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("mf", new TableInfo.Column("mf", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("mood", new TableInfo.Column("mood", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default must match the DEFAULT 0 in the CREATE statement. A file whose column lacks
        // or changes that default fails the check.
        _columnsRecord.put("vd", new TableInfo.Column("vd", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("exercise", new TableInfo.Column("exercise", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("other", new TableInfo.Column("other", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("symptom", new TableInfo.Column("symptom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("sex", new TableInfo.Column("sex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("drug", new TableInfo.Column("drug", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("temp", new TableInfo.Column("temp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("weight", new TableInfo.Column("weight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecord = new TableInfo("record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final TableInfo _existingRecord = TableInfo.read(db, "record");
        if (!_infoRecord.equals(_existingRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "record(co.melrenex.pinkbird.local.model.UserRecord).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
        // used is NOT NULL, matching the non-null Boolean in NewFunction.
        final HashMap<String, TableInfo.Column> _columnsNewFunction = new HashMap<String, TableInfo.Column>(2);
        _columnsNewFunction.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewFunction.put("used", new TableInfo.Column("used", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewFunction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewFunction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewFunction = new TableInfo("new_function", _columnsNewFunction, _foreignKeysNewFunction, _indicesNewFunction);
        final TableInfo _existingNewFunction = TableInfo.read(db, "new_function");
        if (!_infoNewFunction.equals(_existingNewFunction)) {
          return new RoomOpenHelper.ValidationResult(false, "new_function(co.melrenex.pinkbird.local.model.NewFunction).\n"
                  + " Expected:\n" + _infoNewFunction + "\n"
                  + " Found:\n" + _existingNewFunction);
        }
        final HashMap<String, TableInfo.Column> _columnsMedal = new HashMap<String, TableInfo.Column>(2);
        _columnsMedal.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedal.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMedal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMedal = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMedal = new TableInfo("medal", _columnsMedal, _foreignKeysMedal, _indicesMedal);
        final TableInfo _existingMedal = TableInfo.read(db, "medal");
        if (!_infoMedal.equals(_existingMedal)) {
          return new RoomOpenHelper.ValidationResult(false, "medal(co.melrenex.pinkbird.local.model.PbMedal).\n"
                  + " Expected:\n" + _infoMedal + "\n"
                  + " Found:\n" + _existingMedal);
        }
        // uid is listed last, as in the alert CREATE statement. The order does not matter, because
        // columns are matched by name in the map.
        final HashMap<String, TableInfo.Column> _columnsAlert = new HashMap<String, TableInfo.Column>(6);
        _columnsAlert.put("enable", new TableInfo.Column("enable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlert.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlert.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlert.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlert.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlert.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlert = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlert = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlert = new TableInfo("alert", _columnsAlert, _foreignKeysAlert, _indicesAlert);
        final TableInfo _existingAlert = TableInfo.read(db, "alert");
        if (!_infoAlert.equals(_existingAlert)) {
          return new RoomOpenHelper.ValidationResult(false, "alert(co.melrenex.pinkbird.local.model.UserRemind).\n"
                  + " Expected:\n" + _infoAlert + "\n"
                  + " Found:\n" + _existingAlert);
        }
        // changes is checked last, and both of its columns are NOT NULL text.
        final HashMap<String, TableInfo.Column> _columnsChanges = new HashMap<String, TableInfo.Column>(2);
        _columnsChanges.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChanges.put("change", new TableInfo.Column("change", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChanges = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChanges = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChanges = new TableInfo("changes", _columnsChanges, _foreignKeysChanges, _indicesChanges);
        final TableInfo _existingChanges = TableInfo.read(db, "changes");
        if (!_infoChanges.equals(_existingChanges)) {
          return new RoomOpenHelper.ValidationResult(false, "changes(co.melrenex.pinkbird.local.model.ChangeRecord).\n"
                  + " Expected:\n" + _infoChanges + "\n"
                  + " Found:\n" + _existingChanges);
        }
        // Reached only when all seven tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "aeee1a160ee3c95cadbf01e81b7726e7", "aeee1a160ee3c95cadbf01e81b7726e7");
    // The helper is built from the context and file name carried in config, with the callback
    // above. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // config.sqliteOpenHelperFactory chooses the SQLite implementation that opens the file.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty. Writes to the seven tables
    // named below notify observers, and a table left out there would trigger no observer updates.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "log_day","profile","record","new_function","medal","alert","changes");
  }

  @Override
  public void clearAllTables() {
    // Room refuses this call on the main thread unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes share one transaction. If any of them throws, setTransactionSuccessful
      // is skipped and endTransaction rolls every delete back. No foreign keys are declared, so
      // the delete order is free.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `log_day`");
      _db.execSQL("DELETE FROM `profile`");
      _db.execSQL("DELETE FROM `record`");
      _db.execSQL("DELETE FROM `new_function`");
      _db.execSQL("DELETE FROM `medal`");
      _db.execSQL("DELETE FROM `alert`");
      _db.execSQL("DELETE FROM `changes`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO maps to the converter classes its implementation declares. Room checks these
    // against the converters given to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LogDayDao.class, LogDayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProfileDao.class, ProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RecordsDao.class, RecordsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NewFunctionDao.class, NewFunctionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PbMedalDao.class, PbMedalDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RemindsDao.class, RemindsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChangesDao.class, ChangesDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migration specs or auto migrations. Version changes rely on Migration
    // objects in the configuration or on the destructive path through dropAllTables.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public LogDayDao logDaysDao() {
    // Double-checked creation: the unlocked read returns an existing DAO cheaply. Under
    // synchronized(this) the field is checked again, so two threads making the first call at the
    // same moment still share one LogDayDao_Impl.
    if (_logDaysDao != null) {
      return _logDaysDao;
    } else {
      synchronized(this) {
        if(_logDaysDao == null) {
          _logDaysDao = new LogDayDao_Impl(this);
        }
        return _logDaysDao;
      }
    }
  }

  @Override
  public ProfileDao profileDao() {
    if (_profileDao != null) {
      return _profileDao;
    } else {
      synchronized(this) {
        if(_profileDao == null) {
          _profileDao = new ProfileDao_Impl(this);
        }
        return _profileDao;
      }
    }
  }

  @Override
  public RecordsDao recordsDao() {
    if (_recordsDao != null) {
      return _recordsDao;
    } else {
      synchronized(this) {
        if(_recordsDao == null) {
          _recordsDao = new RecordsDao_Impl(this);
        }
        return _recordsDao;
      }
    }
  }

  @Override
  public NewFunctionDao newFunctionDao() {
    if (_newFunctionDao != null) {
      return _newFunctionDao;
    } else {
      synchronized(this) {
        if(_newFunctionDao == null) {
          _newFunctionDao = new NewFunctionDao_Impl(this);
        }
        return _newFunctionDao;
      }
    }
  }

  @Override
  public PbMedalDao pbMedalDao() {
    if (_pbMedalDao != null) {
      return _pbMedalDao;
    } else {
      synchronized(this) {
        if(_pbMedalDao == null) {
          _pbMedalDao = new PbMedalDao_Impl(this);
        }
        return _pbMedalDao;
      }
    }
  }

  @Override
  public RemindsDao remindsDao() {
    if (_remindsDao != null) {
      return _remindsDao;
    } else {
      synchronized(this) {
        if(_remindsDao == null) {
          _remindsDao = new RemindsDao_Impl(this);
        }
        return _remindsDao;
      }
    }
  }

  /**
   * changesDao follows the same pattern. Every getter locks on the database object itself, so
   * creating one DAO briefly blocks the first creation of any other.
   */
  @Override
  public ChangesDao changesDao() {
    if (_changesDao != null) {
      return _changesDao;
    } else {
      synchronized(this) {
        if(_changesDao == null) {
          _changesDao = new ChangesDao_Impl(this);
        }
        return _changesDao;
      }
    }
  }
}

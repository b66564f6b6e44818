/*
 * Maps rows of the `record` table to UserRecord objects and back, running SQLite statements on a
 * Room database as the RecordsDao implementation. The constructor builds the statement helpers
 * once. Each write method wraps its helper call in a transaction that commits only if the call
 * returns without throwing. Reads take a pooled query, bind any arguments, walk a cursor and build
 * one UserRecord per row, turning NULL columns into null for the boxed fields and storing the drug
 * flag as 1, 0 or NULL. Delete, update and single-row lookup match rows by the date column, and
 * the live read re-runs its query whenever the table is reported changed.
 */
package co.melrenex.pinkbird.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.melrenex.pinkbird.local.model.UserRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each DAO method other than getLiveData runs its SQL on the calling thread and blocks until the
 * query or write finishes.
 */
public final class RecordsDao_Impl implements RecordsDao {
  /**
   * Database that every helper, shared statement and query here runs against; it also supplies the
   * transaction calls and the invalidation tracker used by getLiveData.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole rows with INSERT OR REPLACE, so a row that conflicts with an existing one on a
   * constraint replaces it instead of failing; used by insert and insertList.
   */
  private final EntityInsertionAdapter<UserRecord> __insertionAdapterOfUserRecord;

  /**
   * Deletes by date alone, so every other field of the passed UserRecord is ignored when deleting.
   */
  private final EntityDeletionOrUpdateAdapter<UserRecord> __deletionAdapterOfUserRecord;

  /**
   * Rewrites all fourteen columns of the row whose date matches the model's date; used by update.
   */
  private final EntityDeletionOrUpdateAdapter<UserRecord> __updateAdapterOfUserRecord;

  /**
   * Reusable statement that empties the table; every acquire must be paired with a release so the
   * compiled statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RecordsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each helper keeps the database and is reused by every later call, so the SQL and bind code
    // below run once per written row, not once per DAO.
    this.__insertionAdapterOfUserRecord = new EntityInsertionAdapter<UserRecord>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions below: date is 1, the eight Integer
        // fields are 2 to 9, drug is 10, temp 11, weight 12, note 13 and timestamp 14. Adding or
        // moving a column means changing both this list and every bind index, in this adapter and
        // in the update adapter.
        return "INSERT OR REPLACE INTO `record` (`date`,`state`,`mf`,`mood`,`vd`,`exercise`,`other`,`symptom`,`sex`,`drug`,`temp`,`weight`,`note`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecord value) {
        // date is a primitive long and is always bound; each boxed field that follows is bound as
        // NULL when absent, because unboxing a null Integer would throw NullPointerException.
        stmt.bindLong(1, value.getDate());
        if (value.getState() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getState());
        }
        if (value.getMf() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getMf());
        }
        if (value.getMood() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getMood());
        }
        if (value.getVd() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getVd());
        }
        if (value.getExercise() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getExercise());
        }
        if (value.getOther() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getOther());
        }
        if (value.getSymptom() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSymptom());
        }
        if (value.getSex() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getSex());
        }
        // The Boolean drug flag is stored as an integer: true becomes 1, false becomes 0 and null
        // stays NULL. This matches the read path, where any nonzero value reads back as true.
        final Integer _tmp;
        if (value.getDrug() == null) {
          _tmp = null;
        } else {
          _tmp = value.getDrug() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        // temp and weight are bound with no null check and are read back later as primitive
        // floats, so these two columns always receive a number.
        stmt.bindDouble(11, value.getTemp());
        stmt.bindDouble(12, value.getWeight());
        // note is the only text column; a null note is stored as NULL rather than as an empty
        // string.
        if (value.getNote() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getNote());
        }
        // timestamp is a boxed Long, so unlike date it may be absent and is then written as NULL.
        if (value.getTimestamp() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTimestamp());
        }
      }
    };
    // Handles delete(); the statement compiled from this SQL is reused for each model passed.
    this.__deletionAdapterOfUserRecord = new EntityDeletionOrUpdateAdapter<UserRecord>(__db) {
      @Override
      public String createQuery() {
        // Only the date placeholder is bound, so a model whose date matches no row deletes nothing
        // and raises no error.
        return "DELETE FROM `record` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecord value) {
        stmt.bindLong(1, value.getDate());
      }
    };
    // Handles update(); it shares the bind layout of the insert adapter plus one extra position
    // for the WHERE clause.
    this.__updateAdapterOfUserRecord = new EntityDeletionOrUpdateAdapter<UserRecord>(__db) {
      @Override
      public String createQuery() {
        // date is both set at position 1 and matched at position 15 with the same model date, so
        // an update never moves a row to a different date. OR REPLACE resolves a constraint
        // conflict by replacing the conflicting row instead of aborting the statement.
        return "UPDATE OR REPLACE `record` SET `date` = ?,`state` = ?,`mf` = ?,`mood` = ?,`vd` = ?,`exercise` = ?,`other` = ?,`symptom` = ?,`sex` = ?,`drug` = ?,`temp` = ?,`weight` = ?,`note` = ?,`timestamp` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecord value) {
        // Positions 1 to 14 mirror the insert binding exactly, including the 1/0/NULL drug
        // conversion; a change to one must be copied to the other.
        stmt.bindLong(1, value.getDate());
        if (value.getState() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getState());
        }
        if (value.getMf() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getMf());
        }
        if (value.getMood() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getMood());
        }
        if (value.getVd() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getVd());
        }
        if (value.getExercise() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getExercise());
        }
        if (value.getOther() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getOther());
        }
        if (value.getSymptom() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSymptom());
        }
        if (value.getSex() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getSex());
        }
        final Integer _tmp;
        if (value.getDrug() == null) {
          _tmp = null;
        } else {
          _tmp = value.getDrug() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        stmt.bindDouble(11, value.getTemp());
        stmt.bindDouble(12, value.getWeight());
        if (value.getNote() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getNote());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTimestamp());
        }
        // Binds the WHERE clause; it uses the same date as position 1, which is how the row is
        // found.
        stmt.bindLong(15, value.getDate());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so one statement removes every row of the table.
        final String _query = "DELETE FROM record";
        return _query;
      }
    };
  }

  /**
   * Empties the table inside a transaction. The release sits in the finally block, so the shared
   * statement goes back for reuse even when the delete throws.
   */
  @Override
  public void deleteAll() {
    // Room check that throws IllegalStateException when this blocking call is made from inside a
    // suspending transaction's coroutine context.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped and endTransaction rolls back, leaving
      // every row in place.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Loads every row with no ORDER BY, so the list order is whatever SQLite returns. An empty table
   * yields an empty list, never null.
   */
  @Override
  public List<UserRecord> get() {
    final String _sql = "SELECT * FROM record";
    // Pooled query with zero arguments; it must be released in the finally block below so the pool
    // can hand it out again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal; the cursor is
    // closed before the query is released.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws
      // IllegalArgumentException, which surfaces a schema mismatch at the first read.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfMf = CursorUtil.getColumnIndexOrThrow(_cursor, "mf");
      final int _cursorIndexOfMood = CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
      final int _cursorIndexOfVd = CursorUtil.getColumnIndexOrThrow(_cursor, "vd");
      final int _cursorIndexOfExercise = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise");
      final int _cursorIndexOfOther = CursorUtil.getColumnIndexOrThrow(_cursor, "other");
      final int _cursorIndexOfSymptom = CursorUtil.getColumnIndexOrThrow(_cursor, "symptom");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfDrug = CursorUtil.getColumnIndexOrThrow(_cursor, "drug");
      final int _cursorIndexOfTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "temp");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // Presized to the row count so the list does not grow while it fills.
      final List<UserRecord> _result = new ArrayList<UserRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserRecord _item;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final Integer _tmpState;
        // isNull is checked before each getInt, because getInt reports a NULL column as 0 and the
        // difference between absent and zero would be lost.
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getInt(_cursorIndexOfState);
        }
        final Integer _tmpMf;
        if (_cursor.isNull(_cursorIndexOfMf)) {
          _tmpMf = null;
        } else {
          _tmpMf = _cursor.getInt(_cursorIndexOfMf);
        }
        final Integer _tmpMood;
        if (_cursor.isNull(_cursorIndexOfMood)) {
          _tmpMood = null;
        } else {
          _tmpMood = _cursor.getInt(_cursorIndexOfMood);
        }
        final Integer _tmpVd;
        if (_cursor.isNull(_cursorIndexOfVd)) {
          _tmpVd = null;
        } else {
          _tmpVd = _cursor.getInt(_cursorIndexOfVd);
        }
        final Integer _tmpExercise;
        if (_cursor.isNull(_cursorIndexOfExercise)) {
          _tmpExercise = null;
        } else {
          _tmpExercise = _cursor.getInt(_cursorIndexOfExercise);
        }
        final Integer _tmpOther;
        if (_cursor.isNull(_cursorIndexOfOther)) {
          _tmpOther = null;
        } else {
          _tmpOther = _cursor.getInt(_cursorIndexOfOther);
        }
        final Integer _tmpSymptom;
        if (_cursor.isNull(_cursorIndexOfSymptom)) {
          _tmpSymptom = null;
        } else {
          _tmpSymptom = _cursor.getInt(_cursorIndexOfSymptom);
        }
        final Integer _tmpSex;
        if (_cursor.isNull(_cursorIndexOfSex)) {
          _tmpSex = null;
        } else {
          _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        }
        // drug is read through an Integer first: NULL stays null, 0 becomes false and any other
        // value, such as 1 or 2, becomes true.
        final Boolean _tmpDrug;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDrug)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDrug);
        }
        if (_tmp == null) {
          _tmpDrug = null;
        } else {
          _tmpDrug = _tmp != 0;
        }
        // temp and weight are read with no NULL check, unlike the boxed fields, since the model
        // takes primitive floats for both.
        final float _tmpTemp;
        _tmpTemp = _cursor.getFloat(_cursorIndexOfTemp);
        final float _tmpWeight;
        _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        // Argument order must match the UserRecord constructor. Swapping two Integer arguments
        // would still compile and would silently mix up columns.
        _item = new UserRecord(_tmpDate,_tmpState,_tmpMf,_tmpMood,_tmpVd,_tmpExercise,_tmpOther,_tmpSymptom,_tmpSex,_tmpDrug,_tmpTemp,_tmpWeight,_tmpNote,_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to the pool even when building a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an observable list that re-runs SELECT * whenever the invalidation tracker reports a
   * change to the record table. The query runs inside the callable, off the calling thread, so
   * this method itself does not touch the database.
   */
  @Override
  public LiveData<List<UserRecord>> getLiveData() {
    final String _sql = "SELECT * FROM record";
    // Acquired once and reused by every re-run of the callable, so it is not released after each
    // query; the release waits until the callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array names what to watch for changes, and the false flag means each run of the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"record"}, false, new Callable<List<UserRecord>>() {
      @Override
      public List<UserRecord> call() throws Exception {
        // Each re-run opens a fresh cursor on the same bound statement and builds a new list, so
        // observers receive a new list object on every change.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfMf = CursorUtil.getColumnIndexOrThrow(_cursor, "mf");
          final int _cursorIndexOfMood = CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
          final int _cursorIndexOfVd = CursorUtil.getColumnIndexOrThrow(_cursor, "vd");
          final int _cursorIndexOfExercise = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise");
          final int _cursorIndexOfOther = CursorUtil.getColumnIndexOrThrow(_cursor, "other");
          final int _cursorIndexOfSymptom = CursorUtil.getColumnIndexOrThrow(_cursor, "symptom");
          final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
          final int _cursorIndexOfDrug = CursorUtil.getColumnIndexOrThrow(_cursor, "drug");
          final int _cursorIndexOfTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "temp");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final List<UserRecord> _result = new ArrayList<UserRecord>(_cursor.getCount());
          // The row mapping in this loop is identical to get(), get(start, end) and get(date); a
          // change to the model or its columns must be repeated in all four readers.
          while(_cursor.moveToNext()) {
            final UserRecord _item;
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final Integer _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getInt(_cursorIndexOfState);
            }
            final Integer _tmpMf;
            if (_cursor.isNull(_cursorIndexOfMf)) {
              _tmpMf = null;
            } else {
              _tmpMf = _cursor.getInt(_cursorIndexOfMf);
            }
            final Integer _tmpMood;
            if (_cursor.isNull(_cursorIndexOfMood)) {
              _tmpMood = null;
            } else {
              _tmpMood = _cursor.getInt(_cursorIndexOfMood);
            }
            final Integer _tmpVd;
            if (_cursor.isNull(_cursorIndexOfVd)) {
              _tmpVd = null;
            } else {
              _tmpVd = _cursor.getInt(_cursorIndexOfVd);
            }
            final Integer _tmpExercise;
            if (_cursor.isNull(_cursorIndexOfExercise)) {
              _tmpExercise = null;
            } else {
              _tmpExercise = _cursor.getInt(_cursorIndexOfExercise);
            }
            final Integer _tmpOther;
            if (_cursor.isNull(_cursorIndexOfOther)) {
              _tmpOther = null;
            } else {
              _tmpOther = _cursor.getInt(_cursorIndexOfOther);
            }
            final Integer _tmpSymptom;
            if (_cursor.isNull(_cursorIndexOfSymptom)) {
              _tmpSymptom = null;
            } else {
              _tmpSymptom = _cursor.getInt(_cursorIndexOfSymptom);
            }
            final Integer _tmpSex;
            if (_cursor.isNull(_cursorIndexOfSex)) {
              _tmpSex = null;
            } else {
              _tmpSex = _cursor.getInt(_cursorIndexOfSex);
            }
            final Boolean _tmpDrug;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfDrug)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfDrug);
            }
            if (_tmp == null) {
              _tmpDrug = null;
            } else {
              _tmpDrug = _tmp != 0;
            }
            final float _tmpTemp;
            _tmpTemp = _cursor.getFloat(_cursorIndexOfTemp);
            final float _tmpWeight;
            _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _item = new UserRecord(_tmpDate,_tmpState,_tmpMf,_tmpMood,_tmpVd,_tmpExercise,_tmpOther,_tmpSymptom,_tmpSex,_tmpDrug,_tmpTemp,_tmpWeight,_tmpNote,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays acquired for the next
          // invalidation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement when the garbage collector finalizes the callable, which
        // has no fixed timing.
        _statement.release();
      }
    });
  }

  /**
   * COUNT(*) always yields exactly one row, so the fallback to 0 only covers a cursor that
   * unexpectedly has no rows. An empty table returns 0 through the normal path.
   */
  @Override
  public int getRecordsCount() {
    final String _sql = "SELECT COUNT(*) FROM record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column that COUNT(*) returns; getInt narrows the count to an int.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts the whole list in one transaction, so if any row throws, nothing from the list is
   * kept. An empty list commits with no change. If two rows conflict on a unique constraint, the
   * later one in the list replaces the earlier one.
   */
  @Override
  public void insertList(List<UserRecord> models) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserRecord.insert(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose date equals the model's date. The count returned by handle is discarded,
   * so callers cannot tell whether any row was deleted.
   */
  @Override
  public void delete(UserRecord model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfUserRecord.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-row form of insertList. An existing conflicting row is replaced instead of raising an
   * error, so repeated calls with the same model leave one row.
   */
  @Override
  public void insert(UserRecord model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserRecord.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the row that has the model's date. If no row has that date nothing is written, and
   * unlike insert no row is created.
   */
  @Override
  public void update(UserRecord model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUserRecord.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The bounds are divided by 1000 inside the SQL, so callers pass values on a scale 1000 times
   * that of the stored date. Both operands are integers, so SQLite truncates: startDate 5999 and
   * endDate 9999 select dates 5 through 9 inclusive. A start bound above the end bound yields an
   * empty list.
   */
  @Override
  public List<UserRecord> get(long startDate, long endDate) {
    final String _sql = "SELECT * FROM record WHERE date >= ?/1000 AND date <= ?/1000";
    // Two placeholders, bound by 1-based index below in the order they appear in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Bound with bindLong so the division by 1000 stays integer division; a real-valued argument
    // would keep the fraction and shift the inclusive edges.
    _statement.bindLong(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endDate);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfMf = CursorUtil.getColumnIndexOrThrow(_cursor, "mf");
      final int _cursorIndexOfMood = CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
      final int _cursorIndexOfVd = CursorUtil.getColumnIndexOrThrow(_cursor, "vd");
      final int _cursorIndexOfExercise = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise");
      final int _cursorIndexOfOther = CursorUtil.getColumnIndexOrThrow(_cursor, "other");
      final int _cursorIndexOfSymptom = CursorUtil.getColumnIndexOrThrow(_cursor, "symptom");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfDrug = CursorUtil.getColumnIndexOrThrow(_cursor, "drug");
      final int _cursorIndexOfTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "temp");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<UserRecord> _result = new ArrayList<UserRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserRecord _item;
        final long _tmpDate;
        // Rows are built exactly as in get(); only the WHERE clause and the bound arguments
        // differ.
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final Integer _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getInt(_cursorIndexOfState);
        }
        final Integer _tmpMf;
        if (_cursor.isNull(_cursorIndexOfMf)) {
          _tmpMf = null;
        } else {
          _tmpMf = _cursor.getInt(_cursorIndexOfMf);
        }
        final Integer _tmpMood;
        if (_cursor.isNull(_cursorIndexOfMood)) {
          _tmpMood = null;
        } else {
          _tmpMood = _cursor.getInt(_cursorIndexOfMood);
        }
        final Integer _tmpVd;
        if (_cursor.isNull(_cursorIndexOfVd)) {
          _tmpVd = null;
        } else {
          _tmpVd = _cursor.getInt(_cursorIndexOfVd);
        }
        final Integer _tmpExercise;
        if (_cursor.isNull(_cursorIndexOfExercise)) {
          _tmpExercise = null;
        } else {
          _tmpExercise = _cursor.getInt(_cursorIndexOfExercise);
        }
        final Integer _tmpOther;
        if (_cursor.isNull(_cursorIndexOfOther)) {
          _tmpOther = null;
        } else {
          _tmpOther = _cursor.getInt(_cursorIndexOfOther);
        }
        final Integer _tmpSymptom;
        if (_cursor.isNull(_cursorIndexOfSymptom)) {
          _tmpSymptom = null;
        } else {
          _tmpSymptom = _cursor.getInt(_cursorIndexOfSymptom);
        }
        final Integer _tmpSex;
        if (_cursor.isNull(_cursorIndexOfSex)) {
          _tmpSex = null;
        } else {
          _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        }
        final Boolean _tmpDrug;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDrug)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDrug);
        }
        if (_tmp == null) {
          _tmpDrug = null;
        } else {
          _tmpDrug = _tmp != 0;
        }
        final float _tmpTemp;
        _tmpTemp = _cursor.getFloat(_cursorIndexOfTemp);
        final float _tmpWeight;
        _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item = new UserRecord(_tmpDate,_tmpState,_tmpMf,_tmpMood,_tmpVd,_tmpExercise,_tmpOther,_tmpSymptom,_tmpSex,_tmpDrug,_tmpTemp,_tmpWeight,_tmpNote,_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one row by exact date. Unlike the range query there is no division, so the argument
   * must be on the stored scale. Returns null when no row matches.
   */
  @Override
  public UserRecord get(long date) {
    final String _sql = "SELECT * FROM record WHERE date = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, date);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfMf = CursorUtil.getColumnIndexOrThrow(_cursor, "mf");
      final int _cursorIndexOfMood = CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
      final int _cursorIndexOfVd = CursorUtil.getColumnIndexOrThrow(_cursor, "vd");
      final int _cursorIndexOfExercise = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise");
      final int _cursorIndexOfOther = CursorUtil.getColumnIndexOrThrow(_cursor, "other");
      final int _cursorIndexOfSymptom = CursorUtil.getColumnIndexOrThrow(_cursor, "symptom");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfDrug = CursorUtil.getColumnIndexOrThrow(_cursor, "drug");
      final int _cursorIndexOfTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "temp");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final UserRecord _result;
      // Only the first row is read; moveToFirst returns false when nothing matches, and any
      // further matching rows would be ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final Integer _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getInt(_cursorIndexOfState);
        }
        final Integer _tmpMf;
        if (_cursor.isNull(_cursorIndexOfMf)) {
          _tmpMf = null;
        } else {
          _tmpMf = _cursor.getInt(_cursorIndexOfMf);
        }
        final Integer _tmpMood;
        if (_cursor.isNull(_cursorIndexOfMood)) {
          _tmpMood = null;
        } else {
          _tmpMood = _cursor.getInt(_cursorIndexOfMood);
        }
        final Integer _tmpVd;
        if (_cursor.isNull(_cursorIndexOfVd)) {
          _tmpVd = null;
        } else {
          _tmpVd = _cursor.getInt(_cursorIndexOfVd);
        }
        final Integer _tmpExercise;
        if (_cursor.isNull(_cursorIndexOfExercise)) {
          _tmpExercise = null;
        } else {
          _tmpExercise = _cursor.getInt(_cursorIndexOfExercise);
        }
        final Integer _tmpOther;
        if (_cursor.isNull(_cursorIndexOfOther)) {
          _tmpOther = null;
        } else {
          _tmpOther = _cursor.getInt(_cursorIndexOfOther);
        }
        final Integer _tmpSymptom;
        if (_cursor.isNull(_cursorIndexOfSymptom)) {
          _tmpSymptom = null;
        } else {
          _tmpSymptom = _cursor.getInt(_cursorIndexOfSymptom);
        }
        final Integer _tmpSex;
        if (_cursor.isNull(_cursorIndexOfSex)) {
          _tmpSex = null;
        } else {
          _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        }
        final Boolean _tmpDrug;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDrug)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDrug);
        }
        if (_tmp == null) {
          _tmpDrug = null;
        } else {
          _tmpDrug = _tmp != 0;
        }
        final float _tmpTemp;
        _tmpTemp = _cursor.getFloat(_cursorIndexOfTemp);
        final float _tmpWeight;
        _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _result = new UserRecord(_tmpDate,_tmpState,_tmpMf,_tmpMood,_tmpVd,_tmpExercise,_tmpOther,_tmpSymptom,_tmpSex,_tmpDrug,_tmpTemp,_tmpWeight,_tmpNote,_tmpTimestamp);
      } else {
        // A missing row is signalled by null rather than an exception, so callers must check the
        // result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because no type converters are used. The only type that SQLite does not
   * store directly, the Boolean drug flag, is converted inline to an integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

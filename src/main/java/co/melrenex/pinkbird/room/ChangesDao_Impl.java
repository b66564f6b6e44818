/*
 * Stores and reads key/change string pairs in the changes table. Each write method opens its own
 * transaction on the shared database, runs one prebuilt adapter or shared statement, marks success
 * and ends the transaction in finally, so a thrown exception rolls the write back. The adapters
 * and the delete-all statement are built once in the constructor and reused by every call. get
 * reads the table once, while getLiveData returns a query that runs again for its observers after
 * the changes table is modified.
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

import co.melrenex.pinkbird.local.model.ChangeRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ChangesDao_Impl implements ChangesDao {
  /**
   * Shared database handle; every adapter, statement and transaction here runs through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChangeRecord> __insertionAdapterOfChangeRecord;

  private final EntityDeletionOrUpdateAdapter<ChangeRecord> __deletionAdapterOfChangeRecord;

  private final EntityDeletionOrUpdateAdapter<ChangeRecord> __updateAdapterOfChangeRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChangesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChangeRecord = new EntityInsertionAdapter<ChangeRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert that conflicts with an existing row replace that row instead
        // of failing.
        return "INSERT OR REPLACE INTO `changes` (`key`,`change`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChangeRecord value) {
        // Placeholders follow the column list, 1 for key and 2 for change; bindString takes
        // non-null values, so both fields must be set on a record written here.
        stmt.bindString(1, value.getKey());
        stmt.bindString(2, value.getChange());
      }
    };
    this.__deletionAdapterOfChangeRecord = new EntityDeletionOrUpdateAdapter<ChangeRecord>(__db) {
      @Override
      public String createQuery() {
        // Deletes match only on key; the change value of the passed record plays no part.
        return "DELETE FROM `changes` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChangeRecord value) {
        stmt.bindString(1, value.getKey());
      }
    };
    this.__updateAdapterOfChangeRecord = new EntityDeletionOrUpdateAdapter<ChangeRecord>(__db) {
      @Override
      public String createQuery() {
        // Key is bound twice, as the new value and in WHERE, so the row keeps its key and only
        // change is rewritten; e.g. ("a","y") turns row ("a","x") into ("a","y"), and if no row
        // has key "a" nothing is written, since UPDATE never inserts.
        return "UPDATE OR REPLACE `changes` SET `key` = ?,`change` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChangeRecord value) {
        stmt.bindString(1, value.getKey());
        stmt.bindString(2, value.getChange());
        stmt.bindString(3, value.getKey());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes no arguments, so one compiled statement can be acquired and released on every
        // deleteAll call.
        final String _query = "DELETE FROM changes";
        return _query;
      }
    };
  }

  @Override
  public void insert(ChangeRecord model) {
    // Refuses to run inside a suspending transaction before opening a blocking one; every method
    // here starts with the same guard.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChangeRecord.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ChangeRecord model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one record; the affected-row count it returns is not used,
      // so an update that matches no key passes silently.
      __updateAdapterOfChangeRecord.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ChangeRecord model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfChangeRecord.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from the shared holder before the transaction and handed back in
    // finally after it ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ChangeRecord> get() {
    final String _sql = "SELECT * FROM changes";
    // Pooled query with zero bound arguments; it is released in finally once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name, throwing if the cursor lacks either column,
      // then reused for every row.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfChange = CursorUtil.getColumnIndexOrThrow(_cursor, "change");
      // Sized to the row count up front; an empty table yields an empty list, not null.
      final List<ChangeRecord> _result = new ArrayList<ChangeRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChangeRecord _item;
        final String _tmpKey;
        // SQL NULL maps to a null key rather than an exception; change below is handled the same
        // way.
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpChange;
        if (_cursor.isNull(_cursorIndexOfChange)) {
          _tmpChange = null;
        } else {
          _tmpChange = _cursor.getString(_cursorIndexOfChange);
        }
        _item = new ChangeRecord(_tmpKey,_tmpChange);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ChangeRecord>> getLiveData() {
    final String _sql = "SELECT * FROM changes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only the changes table; after a write to it the callable below runs again and the
    // LiveData posts a fresh list. The false flag means the query does not run inside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"changes"}, false, new Callable<List<ChangeRecord>>() {
      @Override
      public List<ChangeRecord> call() throws Exception {
        // Each run opens and closes its own cursor but reuses the one statement acquired above.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfChange = CursorUtil.getColumnIndexOrThrow(_cursor, "change");
          final List<ChangeRecord> _result = new ArrayList<ChangeRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChangeRecord _item;
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            final String _tmpChange;
            if (_cursor.isNull(_cursorIndexOfChange)) {
              _tmpChange = null;
            } else {
              _tmpChange = _cursor.getString(_cursorIndexOfChange);
            }
            _item = new ChangeRecord(_tmpKey,_tmpChange);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when this callable is garbage-collected, since every later
      // run of the LiveData query needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insertList(List<ChangeRecord> models) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so one failing row rolls back all of them;
      // an empty list commits nothing.
      __insertionAdapterOfChangeRecord.insert(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * No type converters are needed, as both columns map straight to strings.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

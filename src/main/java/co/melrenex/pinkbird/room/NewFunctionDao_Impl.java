/*
 * Keeps new_function rows, each an id with a used flag stored as 1 or 0. Two insert adapters share
 * the same binding but differ on conflict: insert replaces an existing id, while insertList
 * ignores it so stored flags survive. Every write runs inside its own transaction that commits
 * only if the adapter returns normally, and get reads a single row by id.
 */
package co.melrenex.pinkbird.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.melrenex.pinkbird.local.model.NewFunction;

import java.util.Collections;
import java.util.List;

public final class NewFunctionDao_Impl implements NewFunctionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NewFunction> __insertionAdapterOfNewFunction;

  /**
   * Used only by insertList.
   */
  private final EntityInsertionAdapter<NewFunction> __insertionAdapterOfNewFunction_ignore;

  private final EntityDeletionOrUpdateAdapter<NewFunction> __deletionAdapterOfNewFunction;

  private final EntityDeletionOrUpdateAdapter<NewFunction> __updateAdapterOfNewFunction;

  public NewFunctionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNewFunction = new EntityInsertionAdapter<NewFunction>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `new_function` (`id`,`used`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewFunction value) {
        stmt.bindLong(1, value.getId());
        // The boolean is stored as 1 for true and 0 for false.
        final int _tmpUsed = value.getUsed() ? 1 : 0;
        stmt.bindLong(2, _tmpUsed);
      }
    };
    this.__insertionAdapterOfNewFunction_ignore = new EntityInsertionAdapter<NewFunction>(__db) {
      @Override
      public String createQuery() {
        // A row whose id already exists is left untouched; e.g. stored (5, used 1) stays 1 when
        // (5, false) is inserted here, while the REPLACE adapter above would overwrite it with 0.
        return "INSERT OR IGNORE INTO `new_function` (`id`,`used`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewFunction value) {
        stmt.bindLong(1, value.getId());
        final int _tmpUsed = value.getUsed() ? 1 : 0;
        stmt.bindLong(2, _tmpUsed);
      }
    };
    this.__deletionAdapterOfNewFunction = new EntityDeletionOrUpdateAdapter<NewFunction>(__db) {
      @Override
      public String createQuery() {
        // Only the id decides which row is deleted.
        return "DELETE FROM `new_function` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewFunction value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfNewFunction = new EntityDeletionOrUpdateAdapter<NewFunction>(__db) {
      @Override
      public String createQuery() {
        // The id is bound as both the new value and the WHERE match, so only used changes; an id
        // with no row is not inserted.
        return "UPDATE OR REPLACE `new_function` SET `id` = ?,`used` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewFunction value) {
        stmt.bindLong(1, value.getId());
        final int _tmpUsed = value.getUsed() ? 1 : 0;
        stmt.bindLong(2, _tmpUsed);
        stmt.bindLong(3, value.getId());
      }
    };
  }

  @Override
  public void insert(NewFunction model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewFunction.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(NewFunction model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfNewFunction.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(NewFunction model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfNewFunction.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public NewFunction get(int id) {
    final String _sql = "SELECT * FROM new_function WHERE id = ?";
    // One argument slot, filled with id below; released in finally along with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
      final NewFunction _result;
      // Only the first row is read; no row for the id returns null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpUsed;
        final int _tmp_Used;
        _tmp_Used = _cursor.getInt(_cursorIndexOfUsed);
        // Any non-zero value reads as true, not just 1.
        _tmpUsed = _tmp_Used != 0;
        _result = new NewFunction(_tmpId,_tmpUsed);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertList(List<NewFunction> models) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the IGNORE adapter in one transaction, so ids already stored keep their used flag
      // while new ids are added.
      __insertionAdapterOfNewFunction_ignore.insert(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empty: the boolean is converted inline, needing no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Implements the medal DAO on a RoomDatabase. Three statement adapters are built once in the
 * constructor; each binds a PbMedal's uid, and where needed its nullable timestamp, into an
 * insert-or-replace, a delete-by-uid or an update-or-replace. Each write method checks that it is
 * not inside a suspending transaction, opens a transaction, runs its adapter and marks success
 * before ending the transaction, so an exception from the adapter rolls the write back. getCount
 * runs a one-off COUNT query through a pooled statement and releases the cursor and the statement
 * in finally.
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

import co.melrenex.pinkbird.local.model.PbMedal;

import java.util.Collections;
import java.util.List;

public final class PbMedalDao_Impl implements PbMedalDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE means a medal whose uid already has a row overwrites that row instead of
   * failing.
   */
  private final EntityInsertionAdapter<PbMedal> __insertionAdapterOfPbMedal;

  private final EntityDeletionOrUpdateAdapter<PbMedal> __deletionAdapterOfPbMedal;

  private final EntityDeletionOrUpdateAdapter<PbMedal> __updateAdapterOfPbMedal;

  public PbMedalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPbMedal = new EntityInsertionAdapter<PbMedal>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `medal` (`uid`,`timestamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PbMedal value) {
        stmt.bindLong(1, value.getUid());
        // A null timestamp is stored as SQL NULL; passing it to bindLong would unbox null and
        // throw.
        if (value.getTimestamp() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getTimestamp());
        }
      }
    };
    this.__deletionAdapterOfPbMedal = new EntityDeletionOrUpdateAdapter<PbMedal>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `medal` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PbMedal value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfPbMedal = new EntityDeletionOrUpdateAdapter<PbMedal>(__db) {
      @Override
      public String createQuery() {
        // The uid is bound twice, once in SET and once in WHERE, from the same object, so the
        // update rewrites the row with that uid and never moves it to another key.
        return "UPDATE OR REPLACE `medal` SET `uid` = ?,`timestamp` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PbMedal value) {
        stmt.bindLong(1, value.getUid());
        if (value.getTimestamp() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getTimestamp());
        }
        stmt.bindLong(3, value.getUid());
      }
    };
  }

  @Override
  public void insert(PbMedal model) {
    // Throws if called inside a suspending transaction, before any blocking transaction is opened
    // here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPbMedal.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PbMedal model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Changes only a row whose uid matches; with no match, nothing is written and no error is
      // raised.
      __updateAdapterOfPbMedal.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PbMedal model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by uid alone, so the timestamp of the passed medal plays no part.
      __deletionAdapterOfPbMedal.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM medal";
    // The pooled statement has zero bind arguments and must be released after use, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) without GROUP BY yields one row, so the 0 branch only covers a cursor with no
      // row.
      if(_cursor.moveToFirst()) {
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

  @Override
  public void insertList(List<PbMedal> models) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction: on failure none of its medals remain, and an
      // empty list commits nothing.
      __insertionAdapterOfPbMedal.insert(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empty because both columns are bound and read as plain longs.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Writes log_day rows, each holding only a date stored as an integer. Insert, update and delete
 * each run one prebuilt adapter inside their own transaction, which commits only if the adapter
 * does not throw. The date is the only column, so every statement matches rows by it.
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

import co.melrenex.pinkbird.local.model.LogDayBean;

import java.util.Collections;
import java.util.List;

public final class LogDayDao_Impl implements LogDayDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LogDayBean> __insertionAdapterOfLogDayBean;

  private final EntityDeletionOrUpdateAdapter<LogDayBean> __deletionAdapterOfLogDayBean;

  private final EntityDeletionOrUpdateAdapter<LogDayBean> __updateAdapterOfLogDayBean;

  public LogDayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogDayBean = new EntityInsertionAdapter<LogDayBean>(__db) {
      @Override
      public String createQuery() {
        // Date is the table's primary key, so inserting a day already present replaces that row
        // and leaves one row for it.
        return "INSERT OR REPLACE INTO `log_day` (`date`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogDayBean value) {
        stmt.bindLong(1, value.getDate());
      }
    };
    this.__deletionAdapterOfLogDayBean = new EntityDeletionOrUpdateAdapter<LogDayBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `log_day` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogDayBean value) {
        stmt.bindLong(1, value.getDate());
      }
    };
    this.__updateAdapterOfLogDayBean = new EntityDeletionOrUpdateAdapter<LogDayBean>(__db) {
      @Override
      public String createQuery() {
        // Both placeholders get the same date, so a matching row keeps its value and an absent
        // date changes nothing; e.g. updating date 20 touches only the row whose date is 20.
        return "UPDATE OR REPLACE `log_day` SET `date` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogDayBean value) {
        stmt.bindLong(1, value.getDate());
        stmt.bindLong(2, value.getDate());
      }
    };
  }

  @Override
  public void insert(LogDayBean model) {
    // Refuses to run inside a suspending transaction before opening a blocking one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLogDayBean.insert(model);
      // Skipped when the insert throws, so endTransaction then rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(LogDayBean model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLogDayBean.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(LogDayBean model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLogDayBean.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empty: the single date column needs no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

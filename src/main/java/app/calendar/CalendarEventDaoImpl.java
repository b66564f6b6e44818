/*
 * Room-style implementation of the DAO over the calendar_event table. Inserts and the bulk delete
 * each run in their own transaction, while the id query is read-only. Each query string is built
 * once in the constructor and reused for every call.
 */
package app.calendar;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

public class CalendarEventDaoImpl implements CalendarEventDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<CalendarEvent> insertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public CalendarEventDaoImpl(final RoomDatabase database) {
    this.database = database;
    // The adapter writes five columns; recurring, repeat count and reminder minutes are not
    // stored.
    this.insertionAdapter = new EntityInsertionAdapter<CalendarEvent>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique key is overwritten instead of making the
        // insert fail.
        return "INSERT OR REPLACE INTO `calendar_event`(`time_stamp`,`calendar_event_id`,`title`,`description`,`endTime`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final CalendarEvent entity) {
        // Bind indexes follow the column order of the INSERT above: time_stamp, id, title,
        // description, endTime.
        statement.bindLong(1, entity.getStartTime());
        statement.bindLong(2, entity.getCalendarEventId());
        // Null strings must be bound with bindNull because bindString does not accept null.
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescription());
        }
        statement.bindLong(5, entity.getEndTime());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM calendar_event";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CalendarEvent calendarEvent) {
    // The transaction is marked successful only after the insert returns; if it throws,
    // endTransaction rolls it back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(calendarEvent);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Long> getCalendarEventIds() {
    final String _sql = "SELECT calendar_event_id from calendar_event ORDER BY time_stamp ASC";
    // Zero arguments because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor cursor = database.query(_statement);
    try {
      // The cursor's row count presizes the list; an empty table gives an empty list, never null.
      final List<Long> _result = new ArrayList<Long>(cursor.getCount());
      while(cursor.moveToNext()) {
        final Long _item;
        // A NULL id column is returned as a null entry rather than 0.
        if (cursor.isNull(0)) {
          _item = null;
        } else {
          _item = cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and statement are released in finally so a failing read does not leak them.
      cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released only after it ends, so
    // it can be reused by the next call.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }
}

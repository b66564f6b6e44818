/*
 * Implements the profile DAO over a RoomDatabase for the fifteen-column profile table. Three
 * adapters built in the constructor turn a UserProfile into an insert-or-replace, a delete by uid
 * or an update-or-replace. They bind each nullable field either as NULL or as a long or string,
 * and store auto_end as 1 or 0. Each write runs in its own transaction, which is rolled back if
 * the adapter throws. get reads the table once and maps only its first row. getLiveData wraps the
 * same read in a LiveData that the invalidation tracker reruns when the profile table changes.
 * Both readers yield null for an empty table.
 */
package co.melrenex.pinkbird.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.melrenex.pinkbird.local.model.UserProfile;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ProfileDao_Impl implements ProfileDao {
  private final RoomDatabase __db;

  /**
   * Replaces any row with the same uid, so saving a profile twice leaves one row for that uid.
   */
  private final EntityInsertionAdapter<UserProfile> __insertionAdapterOfUserProfile;

  /**
   * Matches on uid only; the other fields of the passed profile are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<UserProfile> __deletionAdapterOfUserProfile;

  /**
   * Rewrites all fifteen columns of the row whose uid matches the object's own uid.
   */
  private final EntityDeletionOrUpdateAdapter<UserProfile> __updateAdapterOfUserProfile;

  public ProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserProfile = new EntityInsertionAdapter<UserProfile>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the parameter indexes used in bind: uid is 1, lop 2, and so on up
        // to editVisibility at 15.
        return "INSERT OR REPLACE INTO `profile` (`uid`,`lop`,`loc`,`auto_end`,`zone`,`step`,`icon`,`nickname`,`birth`,`height`,`email`,`phone`,`token`,`timestamp`,`editVisibility`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProfile value) {
        // uid is a primitive int and is bound directly; every other field is nullable and is bound
        // as NULL when absent.
        stmt.bindLong(1, value.getUid());
        if (value.getLop() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getLop());
        }
        if (value.getLoc() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getLoc());
        }
        // SQLite has no boolean type, so auto_end is stored as an integer: true becomes 1, false
        // 0, and null stays NULL, keeping three distinct states.
        final Integer _tmpAuto_end;
        if (value.getAuto_end() == null) {
          _tmpAuto_end = null;
        } else {
          _tmpAuto_end = value.getAuto_end() ? 1 : 0;
        }
        if (_tmpAuto_end == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmpAuto_end);
        }
        if (value.getZone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getZone());
        }
        if (value.getStep() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getStep());
        }
        // Text columns use bindString, which takes a non-null value, so null goes through bindNull
        // instead.
        if (value.getIcon() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIcon());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNickname());
        }
        if (value.getBirth() == null) {
          stmt.bindNull(9);
        } else {
          // birth is bound as a long, and get reads it back with getLong as a Long, like
          // timestamp.
          stmt.bindLong(9, value.getBirth());
        }
        if (value.getHeight() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getHeight());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getEmail());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPhone());
        }
        if (value.getToken() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getToken());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTimestamp());
        }
        if (value.getEditVisibility() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getEditVisibility());
        }
      }
    };
    this.__deletionAdapterOfUserProfile = new EntityDeletionOrUpdateAdapter<UserProfile>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `profile` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProfile value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfUserProfile = new EntityDeletionOrUpdateAdapter<UserProfile>(__db) {
      @Override
      public String createQuery() {
        // Sixteen parameters: 1 to 15 follow the SET list, and 16 is the uid in WHERE that selects
        // the row.
        return "UPDATE OR REPLACE `profile` SET `uid` = ?,`lop` = ?,`loc` = ?,`auto_end` = ?,`zone` = ?,`step` = ?,`icon` = ?,`nickname` = ?,`birth` = ?,`height` = ?,`email` = ?,`phone` = ?,`token` = ?,`timestamp` = ?,`editVisibility` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProfile value) {
        stmt.bindLong(1, value.getUid());
        if (value.getLop() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getLop());
        }
        if (value.getLoc() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getLoc());
        }
        // Same boolean-to-integer mapping as the insert adapter; each bind must stay in step with
        // its own statement's column list.
        final Integer _tmpAuto_end;
        if (value.getAuto_end() == null) {
          _tmpAuto_end = null;
        } else {
          _tmpAuto_end = value.getAuto_end() ? 1 : 0;
        }
        if (_tmpAuto_end == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmpAuto_end);
        }
        if (value.getZone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getZone());
        }
        if (value.getStep() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getStep());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIcon());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNickname());
        }
        if (value.getBirth() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getBirth());
        }
        if (value.getHeight() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getHeight());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getEmail());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPhone());
        }
        if (value.getToken() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getToken());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTimestamp());
        }
        if (value.getEditVisibility() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getEditVisibility());
        }
        // The WHERE uid comes from the same object as the SET uid, so the row keeps its key.
        stmt.bindLong(16, value.getUid());
      }
    };
  }

  @Override
  public void insert(UserProfile model) {
    // Throws when called from within a suspending transaction, before the blocking transaction
    // starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserProfile.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(UserProfile model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes only when a row with this uid exists; otherwise nothing changes and no error is
      // raised.
      __updateAdapterOfUserProfile.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(UserProfile model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With no row for this uid the delete changes nothing and completes normally.
      __deletionAdapterOfUserProfile.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserProfile get() {
    // There is no WHERE or LIMIT; only the first row the cursor returns is mapped, and any further
    // rows are ignored.
    final String _sql = "SELECT * FROM profile";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before reading; getColumnIndexOrThrow throws if
      // a column is absent, so a schema mismatch fails here instead of reading the wrong column.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfLop = CursorUtil.getColumnIndexOrThrow(_cursor, "lop");
      final int _cursorIndexOfLoc = CursorUtil.getColumnIndexOrThrow(_cursor, "loc");
      final int _cursorIndexOfAuto_end = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_end");
      final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
      final int _cursorIndexOfStep = CursorUtil.getColumnIndexOrThrow(_cursor, "step");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "birth");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEditVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "editVisibility");
      final UserProfile _result;
      // On an empty table moveToFirst returns false and the method returns null.
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        // uid is read with no null check because it maps to a non-null int.
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final Integer _tmpLop;
        // getInt returns a primitive and cannot report NULL, so isNull is checked first to keep a
        // missing value as null rather than a number.
        if (_cursor.isNull(_cursorIndexOfLop)) {
          _tmpLop = null;
        } else {
          _tmpLop = _cursor.getInt(_cursorIndexOfLop);
        }
        final Integer _tmpLoc;
        if (_cursor.isNull(_cursorIndexOfLoc)) {
          _tmpLoc = null;
        } else {
          _tmpLoc = _cursor.getInt(_cursorIndexOfLoc);
        }
        final Boolean _tmpAuto_end;
        final Integer _tmp_Auto_end;
        // auto_end is read in two steps: the stored integer, or null for NULL, then true for any
        // nonzero value; for example 1 gives true, 0 false and NULL null.
        if (_cursor.isNull(_cursorIndexOfAuto_end)) {
          _tmp_Auto_end = null;
        } else {
          _tmp_Auto_end = _cursor.getInt(_cursorIndexOfAuto_end);
        }
        if (_tmp_Auto_end == null) {
          _tmpAuto_end = null;
        } else {
          _tmpAuto_end = _tmp_Auto_end != 0;
        }
        final Integer _tmpZone;
        if (_cursor.isNull(_cursorIndexOfZone)) {
          _tmpZone = null;
        } else {
          _tmpZone = _cursor.getInt(_cursorIndexOfZone);
        }
        final Integer _tmpStep;
        if (_cursor.isNull(_cursorIndexOfStep)) {
          _tmpStep = null;
        } else {
          _tmpStep = _cursor.getInt(_cursorIndexOfStep);
        }
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        final String _tmpNickname;
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        // birth is read with getLong into a Long, so a value outside the int range is kept whole.
        final Long _tmpBirth;
        if (_cursor.isNull(_cursorIndexOfBirth)) {
          _tmpBirth = null;
        } else {
          _tmpBirth = _cursor.getLong(_cursorIndexOfBirth);
        }
        final Integer _tmpHeight;
        if (_cursor.isNull(_cursorIndexOfHeight)) {
          _tmpHeight = null;
        } else {
          _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        }
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        final String _tmpPhone;
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _tmpPhone = null;
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        }
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final Integer _tmpEditVisibility;
        if (_cursor.isNull(_cursorIndexOfEditVisibility)) {
          _tmpEditVisibility = null;
        } else {
          _tmpEditVisibility = _cursor.getInt(_cursorIndexOfEditVisibility);
        }
        // The arguments follow the table's column order and must match the UserProfile
        // constructor's parameter order.
        _result = new UserProfile(_tmpUid,_tmpLop,_tmpLoc,_tmpAuto_end,_tmpZone,_tmpStep,_tmpIcon,_tmpNickname,_tmpBirth,_tmpHeight,_tmpEmail,_tmpPhone,_tmpToken,_tmpTimestamp,_tmpEditVisibility);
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
  public LiveData<UserProfile> getLiveData() {
    final String _sql = "SELECT * FROM profile";
    // The statement is acquired once and reused by every rerun of call, so it is not released
    // after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker watches the profile table and recomputes the value through call when that table
    // is invalidated while the LiveData has active observers; false means the query does not run
    // in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"profile"}, false, new Callable<UserProfile>() {
      @Override
      public UserProfile call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfLop = CursorUtil.getColumnIndexOrThrow(_cursor, "lop");
          final int _cursorIndexOfLoc = CursorUtil.getColumnIndexOrThrow(_cursor, "loc");
          final int _cursorIndexOfAuto_end = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_end");
          final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
          final int _cursorIndexOfStep = CursorUtil.getColumnIndexOrThrow(_cursor, "step");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "birth");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfEditVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "editVisibility");
          final UserProfile _result;
          // With several rows only the first is mapped, as in get.
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final Integer _tmpLop;
            if (_cursor.isNull(_cursorIndexOfLop)) {
              _tmpLop = null;
            } else {
              _tmpLop = _cursor.getInt(_cursorIndexOfLop);
            }
            final Integer _tmpLoc;
            if (_cursor.isNull(_cursorIndexOfLoc)) {
              _tmpLoc = null;
            } else {
              _tmpLoc = _cursor.getInt(_cursorIndexOfLoc);
            }
            final Boolean _tmpAuto_end;
            final Integer _tmp_Auto_end;
            if (_cursor.isNull(_cursorIndexOfAuto_end)) {
              _tmp_Auto_end = null;
            } else {
              _tmp_Auto_end = _cursor.getInt(_cursorIndexOfAuto_end);
            }
            if (_tmp_Auto_end == null) {
              _tmpAuto_end = null;
            } else {
              _tmpAuto_end = _tmp_Auto_end != 0;
            }
            final Integer _tmpZone;
            if (_cursor.isNull(_cursorIndexOfZone)) {
              _tmpZone = null;
            } else {
              _tmpZone = _cursor.getInt(_cursorIndexOfZone);
            }
            final Integer _tmpStep;
            if (_cursor.isNull(_cursorIndexOfStep)) {
              _tmpStep = null;
            } else {
              _tmpStep = _cursor.getInt(_cursorIndexOfStep);
            }
            final String _tmpIcon;
            if (_cursor.isNull(_cursorIndexOfIcon)) {
              _tmpIcon = null;
            } else {
              _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            }
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final Long _tmpBirth;
            if (_cursor.isNull(_cursorIndexOfBirth)) {
              _tmpBirth = null;
            } else {
              _tmpBirth = _cursor.getLong(_cursorIndexOfBirth);
            }
            final Integer _tmpHeight;
            if (_cursor.isNull(_cursorIndexOfHeight)) {
              _tmpHeight = null;
            } else {
              _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpPhone;
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _tmpPhone = null;
            } else {
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            }
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Integer _tmpEditVisibility;
            if (_cursor.isNull(_cursorIndexOfEditVisibility)) {
              _tmpEditVisibility = null;
            } else {
              _tmpEditVisibility = _cursor.getInt(_cursorIndexOfEditVisibility);
            }
            _result = new UserProfile(_tmpUid,_tmpLop,_tmpLoc,_tmpAuto_end,_tmpZone,_tmpStep,_tmpIcon,_tmpNickname,_tmpBirth,_tmpHeight,_tmpEmail,_tmpPhone,_tmpToken,_tmpTimestamp,_tmpEditVisibility);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed; the statement stays acquired for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Empty because the Boolean column is converted inline, so no converter class is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

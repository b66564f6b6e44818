/*
 * Implements RemindsDao over the `alert` table with Room. The constructor builds one insert
 * adapter, one delete-by-uid adapter, one update adapter and one shared delete-all statement
 * against the same RoomDatabase. Each write method runs its adapter inside a begin,
 * set-successful, end transaction. The read methods bind a query, walk the cursor and rebuild each
 * row into a UserRemind from the same six columns the adapters write. getLiveData reuses one bound
 * query and re-runs it whenever Room's invalidation tracker reports a change to `alert`.
 */
package co.melrenex.pinkbird.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import co.melrenex.pinkbird.local.model.UserRemind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class RemindsDao_Impl implements RemindsDao {
	/**
	 * Shared by all adapters and queries; each write method opens and ends its transaction on it.
	 */
	private final RoomDatabase db;
	private final EntityInsertionAdapter<UserRemind> insertionAdapter;
	private final EntityDeletionOrUpdateAdapter<UserRemind> deletionAdapter;
	private final EntityDeletionOrUpdateAdapter<UserRemind> updateAdapter;
	/**
	 * Prepared once and handed out through acquire and release, so deleteAll must give it back
	 * after each use.
	 */
	private final SharedSQLiteStatement deleteAllStatement;

	public RemindsDao_Impl(RoomDatabase database) {
		this.db = database;
		this.insertionAdapter = new EntityInsertionAdapter<UserRemind>(database) {
			@Override
			public String createQuery() {
				// OR REPLACE makes a row that breaks a uniqueness constraint overwrite the
				// existing row instead of failing. The placeholder order here must match the bind
				// indexes used below.
				return "INSERT OR REPLACE INTO `alert` (`enable`,`title`,`content`,`time`,`timestamp`,`uid`) VALUES (?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, UserRemind value) {
				// enable is stored as an integer: true becomes 1, false becomes 0, and null stays
				// SQL NULL; the read methods reverse this.
				final Integer i_enable = value.getEnable() == null ? null : ((value.getEnable()) ? 1 : 0);
				if (i_enable == null) {
					statement.bindNull(1);
				} else {
					statement.bindLong(1, i_enable);
				}
				// bindString does not take null, so each nullable text column goes through
				// bindNull instead.
				if (value.getTitle() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, value.getTitle());
				}
				if (value.getContent() == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, value.getContent());
				}
				if (value.getTime() == null) {
					statement.bindNull(4);
				} else {
					statement.bindString(4, value.getTime());
				}
				if (value.getTimestamp() == null) {
					statement.bindNull(5);
				} else {
					statement.bindLong(5, value.getTimestamp());
				}
				// uid is bound with no null check, so it is always written as a number.
				statement.bindLong(6, value.getUid());
			}
		};
		this.deletionAdapter = new EntityDeletionOrUpdateAdapter<UserRemind>(database) {
			@Override
			public String createQuery() {
				// Deletion matches on uid alone; every other field of the passed reminder is
				// ignored.
				return "DELETE FROM `alert` WHERE `uid` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, UserRemind value) {
				statement.bindLong(1, value.getUid());
			}
		};
		this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserRemind>(database) {
			@Override
			public String createQuery() {
				// uid is both set (slot 6) and matched (slot 7). Both slots come from the same
				// getUid, so the row keeps its key, and OR REPLACE resolves any constraint clash
				// by replacing the clashing row.
				return "UPDATE OR REPLACE `alert` SET `enable` = ?,`title` = ?,`content` = ?,`time` = ?,`timestamp` = ?,`uid` = ? WHERE `uid` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, UserRemind value) {
				final Integer i_enable = value.getEnable() == null ? null : ((value.getEnable()) ? 1 : 0);
				if (i_enable == null) {
					statement.bindNull(1);
				} else {
					statement.bindLong(1, i_enable);
				}
				if (value.getTitle() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, value.getTitle());
				}
				if (value.getContent() == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, value.getContent());
				}
				if (value.getTime() == null) {
					statement.bindNull(4);
				} else {
					statement.bindString(4, value.getTime());
				}
				if (value.getTimestamp() == null) {
					statement.bindNull(5);
				} else {
					statement.bindLong(5, value.getTimestamp());
				}
				statement.bindLong(6, value.getUid());
				// Slot 7 feeds the WHERE clause; if no row has this uid, the update changes
				// nothing and inserts nothing.
				statement.bindLong(7, value.getUid());
			}
		};
		this.deleteAllStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// Removes every reminder row, with no condition.
				return "DELETE FROM alert";
			}
		};
	}

	@Override
	public void insertList(List<UserRemind> list) {
		// Room's check that this blocking call is not made from inside a suspending transaction.
		db.assertNotSuspendingTransaction();
		// One transaction covers the whole list. If any row's insert throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back every row inserted so
		// far.
		db.beginTransaction();
		try {
			insertionAdapter.insert(list);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void delete(UserRemind reminder) {
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try {
			// Runs the DELETE for this reminder's uid; a uid with no row deletes nothing and is
			// not an error.
			deletionAdapter.handle(reminder);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void insert(UserRemind reminder) {
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try {
			// A single insert still uses a transaction, so it follows the same commit-or-rollback
			// rule as insertList.
			insertionAdapter.insert(reminder);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void update(UserRemind reminder) {
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try {
			// If the update throws, the transaction is not marked successful and nothing is
			// committed.
			updateAdapter.handle(reminder);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void deleteAll() {
		db.assertNotSuspendingTransaction();
		// Acquired before the transaction and released in finally after endTransaction, so the
		// shared statement is returned even when execute throws.
		final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
		db.beginTransaction();
		try {
			stmt.execute();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			deleteAllStatement.release(stmt);
		}
	}

	@Override
	public UserRemind get(int uid) {
		// The uid is bound as a parameter, not concatenated into the SQL.
		final String sql = "SELECT * FROM alert WHERE uid = ?";
        // Acquires a pooled query with one argument slot; the finally block below must release it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first; null means there is no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before any row is read; a missing column
            // throws instead of yielding -1.
            final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final UserRemind _result;
            // Only the first matching row is read; when nothing matches, null is returned rather
            // than an exception.
            if(_cursor.moveToFirst()) {
                final Boolean _tmpEnable;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfEnable)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfEnable);
                }
                if (_tmp == null) {
                    _tmpEnable = null;
                } else {
                    // Any non-zero integer reads as true: 1 or 2 both give true, 0 gives false,
                    // and NULL gives null.
                    _tmpEnable = _tmp != 0;
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                final String _tmpTime;
                if (_cursor.isNull(_cursorIndexOfTime)) {
                    _tmpTime = null;
                } else {
                    _tmpTime = _cursor.getString(_cursorIndexOfTime);
                }
                final Long _tmpTimestamp;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmpTimestamp = null;
                } else {
                    _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                final int _tmpUid;
                // uid is read as a plain int with no null check, mirroring how the adapters always
                // bind it.
                _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                _result = new UserRemind(_tmpEnable,_tmpTitle,_tmpContent,_tmpTime,_tmpTimestamp,_tmpUid);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally returns the pooled statement
            // even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
	}

	@Override
	public List<UserRemind> get() {
		// There is no ORDER BY, so rows come back in whatever order SQLite yields them.
		final String sql = "SELECT * FROM alert";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            // Sized to the row count up front; an empty table gives an empty list, never null.
            final List<UserRemind> _result = new ArrayList<UserRemind>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final UserRemind _item;
                final Boolean _tmpEnable;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfEnable)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfEnable);
                }
                if (_tmp == null) {
                    _tmpEnable = null;
                } else {
                    _tmpEnable = _tmp != 0;
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                final String _tmpTime;
                if (_cursor.isNull(_cursorIndexOfTime)) {
                    _tmpTime = null;
                } else {
                    _tmpTime = _cursor.getString(_cursorIndexOfTime);
                }
                final Long _tmpTimestamp;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmpTimestamp = null;
                } else {
                    _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                final int _tmpUid;
                _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                _item = new UserRemind(_tmpEnable,_tmpTitle,_tmpContent,_tmpTime,_tmpTimestamp,_tmpUid);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
	}

	@Override
	public LiveData<List<UserRemind>> getLiveData() {
		final String sql = "SELECT * FROM alert";
        // Acquired once here and reused by every re-run of the callable below, so it is not
        // released after each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        // The LiveData watches the `alert` table, and false means the query is not wrapped in a
        // transaction. The callable re-runs whenever a write touches `alert` while the LiveData is
        // active.
        return db.getInvalidationTracker().createLiveData( new String[]{"alert"}, false, new Callable<List<UserRemind>>() {
            @Override
            public List<UserRemind> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
                    final List<UserRemind> _result = new ArrayList<UserRemind>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final UserRemind _item;
                        final Boolean _tmpEnable;
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfEnable)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfEnable);
                        }
                        if (_tmp == null) {
                            _tmpEnable = null;
                        } else {
                            _tmpEnable = _tmp != 0;
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpContent;
                        if (_cursor.isNull(_cursorIndexOfContent)) {
                            _tmpContent = null;
                        } else {
                            _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        }
                        final String _tmpTime;
                        if (_cursor.isNull(_cursorIndexOfTime)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getString(_cursorIndexOfTime);
                        }
                        final Long _tmpTimestamp;
                        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                            _tmpTimestamp = null;
                        } else {
                            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        }
                        final int _tmpUid;
                        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                        _item = new UserRemind(_tmpEnable,_tmpTitle,_tmpContent,_tmpTime,_tmpTimestamp,_tmpUid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after each run; the query stays bound for the next
                    // refresh.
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
	 * Every column maps to an integer-backed boolean, a string, a long or an int, so no type
	 * converters are listed.
	 */
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}

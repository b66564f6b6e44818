package androidx.room;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * A RoomDatabase that also runs a CustomInvalidationTracker: it is created with the database,
 * set up on the database as it opens and refreshed when a transaction ends, as Room does with its
 * own invalidation tracker.
 */
public abstract class CustomRoomDatabase extends RoomDatabase {
    private final CustomInvalidationTracker customInvalidationTracker;

    public CustomRoomDatabase() {
        // This runs inside the RoomDatabase constructor, so a subclass override runs before the
        // subclass's own field initialisers and must not read those fields.
        customInvalidationTracker = onCreateCustomInvalidationTracker();
    }

    protected abstract CustomInvalidationTracker onCreateCustomInvalidationTracker();

    public CustomInvalidationTracker getCustomInvalidationTracker() {
        return customInvalidationTracker;
    }

    @Override
    protected void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
        super.internalInitInvalidationTracker(db);
        customInvalidationTracker.internalInit(db);
    }

    @Override
    public void endTransaction() {
        super.endTransaction();
        // An inner endTransaction leaves inTransaction() true, so the tracker refreshes only once
        // the outermost transaction has ended.
        if (!inTransaction()) {
            customInvalidationTracker.refreshVersionsAsync();
        }
    }
}

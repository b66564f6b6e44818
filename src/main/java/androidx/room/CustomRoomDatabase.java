package androidx.room;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * A RoomDatabase that also runs the change-log tracker w_2: it is created with the database,
 * set up on the database as it opens and refreshed when a transaction ends, as Room does with its
 * own invalidation tracker.
 */
public abstract class CustomRoomDatabase extends RoomDatabase {
    private final w_2 customInvalidationTracker;

    public CustomRoomDatabase() {
        // This runs from the constructor, before the subclass's own fields are set, so the
        // override must not rely on them.
        customInvalidationTracker = onCreateCustomInvalidationTracker();
    }

    protected abstract w_2 onCreateCustomInvalidationTracker();

    public w_2 getCustomInvalidationTracker() {
        return customInvalidationTracker;
    }

    @Override
    protected void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
        // Room's own tracker is set up first, then w_2 on the same database.
        super.internalInitInvalidationTracker(db);
        customInvalidationTracker.y(db);
    }

    @Override
    public void endTransaction() {
        super.endTransaction();
        // Only when the outermost transaction has ended. Ending a nested one does not reach w_2.
        if (!inTransaction()) {
            customInvalidationTracker.D();
        }
    }
}

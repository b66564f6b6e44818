/*
 * Defines the Room database that exposes seven DAOs and uses a custom invalidation tracker over
 * four tables. The companion builds one instance from the application context with a creation
 * callback and the migrations that chain versions one through five. Main-thread queries are
 * allowed, so Room does not throw when these DAOs are called on the UI thread.
 */
package co.melrenex.pinkbird.room

import android.content.Context

import androidx.room.CustomRoomDatabase
import androidx.room.Room
import androidx.room.CustomInvalidationTracker
import androidx.sqlite.db.SupportSQLiteDatabase

import util.AppDatabaseCompanion

abstract class AppDatabase : CustomRoomDatabase() {
    abstract fun logDaysDao(): LogDayDao
    abstract fun profileDao(): ProfileDao
    abstract fun recordsDao(): RecordsDao
    abstract fun newFunctionDao(): NewFunctionDao
    abstract fun pbMedalDao(): PbMedalDao
    abstract fun remindsDao(): RemindsDao
    abstract fun changesDao(): ChangesDao

    override fun internalInitInvalidationTracker(db: SupportSQLiteDatabase) {
        super.internalInitInvalidationTracker(db)
        // Runs after the super call and observes the same four tables that the tracker is built
        // with.
        customInvalidationTracker.addObserver(CustomInvalidationTracker.NoOpObserver(*tableNames))
    }

    override fun onCreateCustomInvalidationTracker(): CustomInvalidationTracker {
        // Passes "changes" apart from the four watched tables, so any table added to tableNames is
        // picked up by both overrides.
        return CustomInvalidationTracker(this, "changes", *tableNames)
    }

    // Holds the single database instance, built on first use with the application context.
    companion object : AppDatabaseCompanion<AppDatabase, Context>({ appContext ->
        Room.databaseBuilder(
            appContext,
            AppDatabase::class.java,
            "pinkbird-room.db"
        ).addCallback(DatabaseCallback())
            .addMigrations(
                MigrationV1ToV2(),
                MigrationV2ToV3(),
                MigrationV3ToV4(),
                MigrationV4ToV5()
            )
            .allowMainThreadQueries()
            .build()
    }) {
        // Both instance overrides read this list, so a table left out here is neither tracked nor
        // observed.
        private val tableNames = arrayOf(
            "alert",
            "profile",
            "record",
            "medal"
        )
    }
}

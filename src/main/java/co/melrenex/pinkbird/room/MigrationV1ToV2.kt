/*
 * Room migration from schema 1 to 2. It adds temp, weight and note to record with non-null
 * defaults, then maps old mood, state, sex and mf values to new ones, as the master merge in
 * DBMigrateHelper does. The symptom and visibility helpers run inside try blocks, so their
 * failures are printed without stopping the migration.
 */
package co.melrenex.pinkbird.room

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationV1ToV2 : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `record` ADD `temp` REAL NOT NULL DEFAULT 0;")
        db.execSQL("ALTER TABLE `record` ADD `weight` REAL NOT NULL DEFAULT 0;")
        db.execSQL("ALTER TABLE `record` ADD `note` TEXT NOT NULL DEFAULT '';")
        // Only exact single values change. No new value matches a later source value in the same
        // column, so no row is mapped twice.
        db.execSQL("UPDATE record SET mood = 32 WHERE mood = 16;")
        db.execSQL("UPDATE record SET mood = 64 WHERE mood = 8;")
        db.execSQL("UPDATE record SET mood = 128 WHERE mood = 4;")
        db.execSQL("UPDATE record SET mood = 256 WHERE mood = 2;")
        db.execSQL("UPDATE record SET mood = 512 WHERE mood = 1;")
        db.execSQL("UPDATE record SET state = 11 WHERE state = 1;")
        db.execSQL("UPDATE record SET state = 12 WHERE state = 2;")
        db.execSQL("UPDATE record SET state = 13 WHERE state = 3;")
        try {
            DBMigrateHelper.migrateSymptom(db)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        db.execSQL("UPDATE record SET sex = 8 WHERE sex = 4;")
        db.execSQL("UPDATE record SET sex = 32 WHERE sex = 1;")
        db.execSQL("UPDATE record SET sex = 16 WHERE sex = 2;")
        db.execSQL("UPDATE record SET mf = 16 WHERE mf = 8;")
        db.execSQL("UPDATE record SET mf = 32 WHERE mf = 4;")
        db.execSQL("UPDATE record SET mf = 64 WHERE mf = 2;")
        db.execSQL("UPDATE record SET mf = 128 WHERE mf = 1;")

        try {
            // Needs the profile row with uid 1; without it the call throws, and the catch leaves
            // editVisibility as it was.
            DBMigrateHelper.migrateEditItemVisibility(db)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}

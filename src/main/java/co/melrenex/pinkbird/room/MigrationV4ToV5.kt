/*
 * Room migration from schema 4 to 5 that sets every record whose state is 11, 12 or 13 to 10.
 */
package co.melrenex.pinkbird.room

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationV4ToV5 : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("UPDATE record SET state = 10 WHERE state = 11;")
        db.execSQL("UPDATE record SET state = 10 WHERE state = 12;")
        db.execSQL("UPDATE record SET state = 10 WHERE state = 13;")
    }
}

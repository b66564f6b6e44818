/*
 * Upgrades the schema from version 2 to 3 by adding the medal and new_function tables; IF NOT
 * EXISTS lets these statements run again without failing.
 */
package co.melrenex.pinkbird.room

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationV2ToV3 : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `medal` (`uid` INTEGER NOT NULL, `timestamp` INTEGER, PRIMARY KEY(`uid`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `new_function` (`id` INTEGER NOT NULL, `used` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    }
}

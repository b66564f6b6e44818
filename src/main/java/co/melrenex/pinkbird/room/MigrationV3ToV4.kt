package co.melrenex.pinkbird.room

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationV3ToV4 : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // DEFAULT 0 gives existing rows 0, so they do not count as recorded for these items.
        db.execSQL("ALTER TABLE `record` ADD `vd` INTEGER DEFAULT 0;")
        db.execSQL("ALTER TABLE `record` ADD `exercise` INTEGER DEFAULT 0;")
        db.execSQL("ALTER TABLE `record` ADD `other` INTEGER DEFAULT 0;")
        // `date` is NOT NULL and the primary key, which LogDayDao_Impl relies on when it deletes
        // and replaces by date.
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_day` (`date` INTEGER NOT NULL, PRIMARY KEY(`date`))")
    }
}

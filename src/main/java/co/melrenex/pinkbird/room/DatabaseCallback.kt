/*
 * Room callback that, on first creation, hands NewFunctionHelper.insertFunctions to the
 * ioExecutor, and on every open runs the old-database migration check synchronously on the same
 * database.
 */
package co.melrenex.pinkbird.room

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.util.AppExecutors
import app.util.NewFunctionHelper

class DatabaseCallback : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
        val executors = AppExecutors.getInstance()
        executors.ioExecutor.execute { NewFunctionHelper.instance.insertFunctions() }
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        super.onOpen(db)
        DBMigrateHelper.checkToMigrateOldDB(db)
    }
}

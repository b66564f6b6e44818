/*
 * Moves data from older databases into the current Room database when it opens, and holds the
 * value remapping that the schema migrations share. checkToMigrateOldDB handles two sources. The
 * master merge reads an optional old file in the cache directory together with the current record
 * and alert tables. The misc merge copies a profile row from an old file in the databases
 * directory. Each success is stored as a bit in an AppPrefs int, so a source that has succeeded is
 * skipped on later opens. Each merge attaches its file outside a transaction, does its work inside
 * one and detaches afterwards.
 */
package co.melrenex.pinkbird.room

import android.util.Log
import androidx.sqlite.db.SupportSQLiteDatabase
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.local.model.RemindTime
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.remind.RemindHelper
import app.util.AppPrefs
import app.util.DebugLog
import app.util.AppHelper.remapFlags
import java.io.File

class DBMigrateHelper {
    companion object {
        /**
         * Value 8 equals 1 shl 3, a different bit from MIGRATE_MISC_DB_BIT (4), so both results
         * can be ORed into one stored int without clashing.
         */
        const val MIGRATE_MASTER_DB_BIT2 = 8
        private const val MIGRATE_MASTER_DB_BIT = 1 shl 1
        private const val MIGRATE_MISC_DB_BIT = 1 shl 2

        /**
         * File names looked up in the cache directory and, with a .db suffix added, in the app's
         * databases directory.
         */
        private const val OLD_MASTER_DB = "QYMini20170301-db.db"
        private const val OLD_MISC_DB = "pinkbird"

        private fun debugLog(str: String) {
            Log.d("mirgrate", str)
        }

        /**
         * Runs the column checks as a chain, each one receiving the previous result, so a flag set
         * earlier is never cleared. Example: starting from 230 (bits 2, 4, 32, 64 and 128), mood
         * and symptom are skipped because bits 2 and 4 are already set. If sex and drug hold data
         * but mf does not, the result is 230 or 8 or 16 = 254.
         */
        private fun appendVisibilityForHistoryRecords(currVisibility: Int, db: SupportSQLiteDatabase): Int {
            return currVisibility.checkVisibilityRecords(
                    flag = 1 shl 1,
                    column = "mood",
                    database = db
            ).checkVisibilityRecords(
                    flag = 1 shl 3,
                    column = "sex",
                    database = db
            ).checkVisibilityRecords(
                    flag = 1 shl 0,
                    column = "mf",
                    database = db
            ).checkVisibilityRecords(
                    flag = 1 shl 2,
                    column = "symptom",
                    database = db
            ).checkVisibilityRecords(
                    flag = 1 shl 4,
                    column = "drug",
                    database = db
            )
        }

        // Sets the flag when the flag is not set yet and the column already holds data.
        private fun Int.checkVisibilityRecords(
                flag: Int,
                column: String,
                database: SupportSQLiteDatabase): Int {
            var v = this
            // The query runs only when the flag is clear; an already set flag is returned
            // unchanged without touching the database.
            if (v and flag == 0) {
                database.query("SELECT * FROM record WHERE $column > 0;")?.use {
                    // One row with a value above zero in the column is enough to set the flag; use
                    // closes the cursor either way.
                    if (it.count > 0) {
                        v = v or flag
                    }
                }
            }
            return v
        }

        /**
         * Only strings containing '[' are parsed as a JSON list of RemindTime and passed to
         * RemindHelper.formatRemindTimes; any other string is returned unchanged. A malformed list
         * makes Gson throw, which updateAlertTimeColumn catches.
         */
        fun getRemindValidTimeStr(origin: String): String {
            return if (origin.contains('[')) {
                RemindHelper.formatRemindTimes(
                        Gson().fromJson<List<RemindTime>>(origin,
                                object : TypeToken<ArrayList<RemindTime>>() {

                                }.type))
            } else origin
        }

        /**
         * Called on every database open. The master merge runs whenever its bit is unset. If the
         * cache file exists and is readable, its rows are merged in; otherwise null is passed and
         * only the current tables are merged. Either way, success stores bit 8. The misc merge
         * needs its file to exist and be readable; otherwise nothing is stored, so the check
         * repeats on the next open.
         */
        fun checkToMigrateOldDB(db: SupportSQLiteDatabase) {
            val tempOldDbPath = App.context.cacheDir.absolutePath + File.separator + OLD_MASTER_DB
            val oldMasterDB = File(tempOldDbPath)
            debugLog("migrateDataFromOldMasterDb start ... $MIGRATE_MASTER_DB_BIT2")
            val hasMigDb1 = hasMigrateSuccess(MIGRATE_MASTER_DB_BIT2)
            recordMigrationHistoryCheckResult(MIGRATE_MASTER_DB_BIT2, hasMigDb1)
            val exist = oldMasterDB.exists()
            recordDbExistStatus(MIGRATE_MASTER_DB_BIT2, exist)
            val canRead = oldMasterDB.canRead()
            recordDbReadState(MIGRATE_MASTER_DB_BIT2, canRead)
            if (!hasMigDb1) {
                if (exist && canRead) {
                    val absolutePath = oldMasterDB.absolutePath
                    if (migrateDataFromOldMasterDb(db, absolutePath)) {
                        appendMigrateFlag(MIGRATE_MASTER_DB_BIT2)
                    }
                    // Set whenever the old file was present and readable, whether or not the merge
                    // succeeded.
                    App.isAdShown = true
                } else {
                    if (migrateDataFromOldMasterDb(db, null)) {
                        appendMigrateFlag(MIGRATE_MASTER_DB_BIT2)
                    }
                }
            }

            // getDatabasePath resolves the name inside the app's databases directory, unlike the
            // cache path used for the master file.
            val oldMiscDbPath = App.context.getDatabasePath(OLD_MISC_DB + ".db").absolutePath
            val oldMiscDB = File(oldMiscDbPath)
            debugLog("migrateDataFromOldMiscDb start ... $MIGRATE_MISC_DB_BIT")
            val hasMigDb2 = hasMigrateSuccess(MIGRATE_MISC_DB_BIT)
            recordMigrationHistoryCheckResult(MIGRATE_MISC_DB_BIT, hasMigDb2)
            if (!hasMigDb2) {
                val exist2 = oldMiscDB.exists()
                recordDbExistStatus(MIGRATE_MISC_DB_BIT, exist2)
                if (exist2) {
                    val canRead2 = oldMiscDB.canRead()
                    recordDbReadState(MIGRATE_MISC_DB_BIT, canRead2)
                    if (canRead2) {
                        if (migrateDataFromOldMiscDb(db, oldMiscDB.absolutePath)) {
                            appendMigrateFlag(MIGRATE_MISC_DB_BIT)
                        }
                    }
                }
            }
        }

        /**
         * The stored int is a set of bits, and the result is true when any bit of flag is present,
         * e.g. stored 12 with flag 8 gives true, with flag 2 false.
         */
        fun hasMigrateSuccess(flag: Int): Boolean {
            val migrateFlag = readPreviousMigrateResult()
            debugLog("hasMigrateSuccess prev migrateResult: $migrateFlag")
            return (flag and migrateFlag) != 0
        }

        /**
         * Copies the first profile row from the attached file, then fixes it up for
         * migrateEditItemVisibility, which only looks at uid 1. Returns true only when every
         * statement in the try succeeds. On failure, the transaction ends without being marked
         * successful, so the changes roll back.
         */
        private fun migrateDataFromOldMiscDb(db: SupportSQLiteDatabase,
                oldMiscDBFileName: String?): Boolean {
            try {
                // ATTACH must come before beginTransaction because SQLite refuses to attach a
                // database inside a transaction; DETACH likewise runs only after endTransaction.
                db.execSQL("ATTACH DATABASE '$oldMiscDBFileName' AS OMI")
                db.beginTransaction()
                db.execSQL("INSERT INTO profile (lop, loc, auto_end, zone, step, icon, nickname," +
                        " birth, height, email, phone, token, editVisibility) " +
                        "SELECT lop, loc, auto_end, zone, step, icon, nickname, birth, height," +
                        " email, phone, token, editVisibility FROM OMI.profilebean LIMIT 1;")
                // Any timestamp whose text length is not 10 is replaced with the current time in
                // seconds; a NULL timestamp has NULL length and is left as it is.
                db.execSQL("UPDATE profile" + " SET timestamp = strftime('%s','now') " +
                        "WHERE length(timestamp) != 10;")
                // Must precede migrateEditItemVisibility, which reads and writes only the uid 1
                // row.
                db.execSQL("UPDATE profile SET uid = 1 WHERE uid != 1;")

                migrateEditItemVisibility(db)

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
                debugLog("migrateDataFromOldMiscDb failed ...")
                return false
            } finally {
                try {
                    // Runs on success and on failure, rolling back when setTransactionSuccessful
                    // was not reached. Its own exception is only printed, so the detach below
                    // still runs.
                    db.endTransaction()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    db.execSQL("DETACH DATABASE OMI")
                }
            }
            return true
        }

        /**
         * Reads editVisibility of the uid 1 row, ORs in bits 32, 64, 128, 2 and 4, then adds bits
         * for columns that already hold data, and writes the result back. If no uid 1 row exists,
         * reading the cursor throws; the misc merge and MigrationV1ToV2 both catch that.
         */
        fun migrateEditItemVisibility(db: SupportSQLiteDatabase) {
            var prevVisibility = 0
            db.query("SELECT * FROM profile WHERE uid = 1").use {
                val editVisibilityIndex = it.getColumnIndexOrThrow("editVisibility")
                it.moveToFirst()
                prevVisibility = it.getInt(editVisibilityIndex)
            }

            // switch on the fixed items, then the items that already have recorded data
            var currVisibility = prevVisibility or (1 shl 5) or (1 shl 6) or (1 shl 7) or (1 shl 1) or (1 shl 2)

            currVisibility = appendVisibilityForHistoryRecords(currVisibility, db)
            DebugLog.logDebug(this, " currVisibility: $currVisibility")
            try {
                // A failed update is only printed, so the caller carries on with the stored
                // visibility unchanged.
                db.execSQL("UPDATE profile SET editVisibility = $currVisibility WHERE uid = 1;")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Merges the records and reminders of the current tables (and of the old database when
        // a path is given) through temporary tables, converting old values to the current ones.
        private fun migrateDataFromOldMasterDb(db: SupportSQLiteDatabase,
                oldDbFileName: String?): Boolean {
            // A null or blank name skips the attach and every read from OMA, so only the current
            // record and alert rows are normalized and written back.
            val isNeedAttach = !oldDbFileName.isNullOrBlank()
            try {
                if (isNeedAttach) {
                    db.execSQL("ATTACH DATABASE '$oldDbFileName' AS OMA")
                }

                db.beginTransaction()

                // Every column but date allows NULL, so rows from both sources fit before the
                // cleanup below.
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `temp_raw_records` (`date` INTEGER NOT NULL,"
                                + " `state` INTEGER, `mf` INTEGER, `mood` INTEGER, `vd` INTEGER, " +
                                "`exercise` INTEGER, `other` INTEGER, " +
                                "`symptom` INTEGER, `sex` INTEGER, `drug` INTEGER, " +
                                "`temp` REAL, `weight` REAL, `note` TEXT, `timestamp` INTEGER)")

                // Old MENSES rows supply only some columns; the others start as NULL and are set
                // to 0 or '' further down.
                if (isNeedAttach) {
                    db.execSQL(
                            "INSERT INTO temp_raw_records (date, state, mf, mood, symptom, " +
                                    "sex, drug, " +
                                    "timestamp) " + "SELECT  date, state, menses_flow, mood, " +
                                    "symptom, sex, drug, timestamp FROM OMA.MENSES;")
                }

                db.execSQL(
                        "INSERT INTO temp_raw_records (date, state, mf, mood, vd, exercise, other, "
                                + "symptom, sex, drug, timestamp, weight, temp, note) SELECT  date, " +
                                "state, mf, mood, vd, exercise, other, " +
                                "symptom, sex, drug, timestamp, weight, temp, note FROM record;")
                // record is emptied so the grouped insert below becomes the only copy of each
                // date; if the transaction fails, this is undone with everything else.
                db.execSQL("DELETE FROM record;")
                // 13-character values are divided by 1000 to match the 10-character ones, e.g.
                // 1490000000123 becomes 1490000000 by integer division. This must run before GROUP
                // BY date so that both forms of one date merge into a single row.
                db.execSQL(
                        "UPDATE temp_raw_records SET date = (date/1000) WHERE length(date) = 13;")
                db.execSQL(
                        "UPDATE temp_raw_records SET timestamp = (timestamp/1000) WHERE " +
                                "length(timestamp) = 13;")
                // NULLs become 0 (or '' for note) so MAX compares real values and the rows written
                // back to record carry no NULL.
                db.execSQL("UPDATE temp_raw_records SET state = 0 WHERE state IS NULL;")
                db.execSQL("UPDATE temp_raw_records SET mf = 0 WHERE mf IS NULL;")
                db.execSQL("UPDATE temp_raw_records SET mood = 0 WHERE mood IS NULL;")
                db.execSQL("UPDATE temp_raw_records SET vd = 0 WHERE vd IS NULL;")
                db.execSQL("UPDATE temp_raw_records SET exercise = 0 WHERE exercise IS NULL;")
                db.execSQL("UPDATE temp_raw_records SET other = 0 WHERE other IS NULL;")
                db.execSQL("UPDATE temp_raw_records SET symptom = 0 WHERE symptom IS NULL;")
                db.execSQL("UPDATE temp_raw_records SET sex = 0 WHERE sex IS NULL;")
                db.execSQL("UPDATE temp_raw_records SET drug = 0 WHERE drug IS NULL;")
                db.execSQL("UPDATE temp_raw_records SET timestamp = 0 WHERE timestamp IS NULL;")

                db.execSQL("UPDATE temp_raw_records SET weight = 0 WHERE weight IS NULL;")
                db.execSQL("UPDATE temp_raw_records SET temp = 0 WHERE temp IS NULL;")
                db.execSQL("UPDATE temp_raw_records SET note = '' WHERE note IS NULL;")

                // These are the same mappings MigrationV1ToV2 applies to mood, state, sex and mf.
                // A row changes only on an exact match, so a combined value such as 3 stays as it
                // is. No new value equals a source value tested later in the same column, so no
                // row is mapped twice.
                db.execSQL("UPDATE temp_raw_records SET mood = 32 WHERE mood = 16;")
                db.execSQL("UPDATE temp_raw_records SET mood = 64 WHERE mood = 8;")
                db.execSQL("UPDATE temp_raw_records SET mood = 128 WHERE mood = 4;")
                db.execSQL("UPDATE temp_raw_records SET mood = 256 WHERE mood = 2;")
                db.execSQL("UPDATE temp_raw_records SET mood = 512 WHERE mood = 1;")
                db.execSQL("UPDATE temp_raw_records SET state = 11 WHERE state = 1;")
                db.execSQL("UPDATE temp_raw_records SET state = 12 WHERE state = 2;")
                db.execSQL("UPDATE temp_raw_records SET state = 13 WHERE state = 3;")
                db.execSQL("UPDATE temp_raw_records SET sex = 8 WHERE sex = 4;")
                db.execSQL("UPDATE temp_raw_records SET sex = 32 WHERE sex = 1;")
                db.execSQL("UPDATE temp_raw_records SET sex = 16 WHERE sex = 2;")
                db.execSQL("UPDATE temp_raw_records SET mf = 16 WHERE mf = 8;")
                db.execSQL("UPDATE temp_raw_records SET mf = 32 WHERE mf = 4;")
                db.execSQL("UPDATE temp_raw_records SET mf = 64 WHERE mf = 2;")
                db.execSQL("UPDATE temp_raw_records SET mf = 128 WHERE mf = 1;")

                // Rows are grouped by date, and each numeric column takes its largest value, e.g.
                // two rows for one date with mood 0 and 64 give 64. note is not aggregated, so
                // SQLite takes it from one of the grouped rows.
                db.execSQL("INSERT INTO record (date, state, mf, mood, vd, exercise, other, symptom, " +
                        "sex, drug, timestamp, weight, temp, note) " + "SELECT `date`, " +
                        "MAX(`state`) AS `state`, MAX(`mf`) AS `mf`, " +
                        "MAX(`mood`) AS `mood`, MAX(`vd`) AS `vd`, MAX(`exercise`) AS `exercise`, " +
                        "MAX(`other`) AS `other`, MAX(`symptom`) AS `symptom`, " +
                        "MAX(`sex`) AS `sex`, MAX(`drug`) AS `drug`, MAX(`timestamp`) AS `timestamp`," +
                        " MAX(`weight`) AS `weight`, MAX(`temp`) AS `temp`, `note` " +
                        "FROM temp_raw_records GROUP BY `date`;")
                // Runs after record has been refilled, because migrateSymptom reads and rewrites
                // record, not the temporary table.
                migrateSymptom(db)

                db.execSQL("DROP TABLE IF EXISTS `temp_raw_records`")

                // reminder
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `temp_raw_reminds` (`enable` INTEGER," +
                                " `title` TEXT, `content` TEXT, `time` TEXT, `timestamp` INTEGER," +
                                " `uid` INTEGER NOT NULL, PRIMARY KEY(`uid`))")

                if (isNeedAttach) {
                    db.execSQL(
                            "INSERT INTO temp_raw_reminds (uid, enable, title, " +
                                    "content, time, timestamp) SELECT  _id, enable, title, " +
                                    "content, time, timestamp FROM OMA.REMINDER;")
                }

                // uid is the primary key here, so when a current alert row shares a uid with an
                // old REMINDER row (whose _id became uid), the current row replaces the old one.
                db.execSQL(
                        "INSERT OR REPLACE INTO temp_raw_reminds (uid, enable, title, " +
                                "content, time, timestamp) " +
                                "SELECT  uid, enable, title, content, time, timestamp FROM alert;")

                //delete temporally records
                db.execSQL("DELETE FROM alert;")
                // Same 13-to-10 character reduction as for the records.
                db.execSQL(
                        "UPDATE temp_raw_reminds SET timestamp = (timestamp/1000) WHERE length" +
                                "(timestamp) = 13;")

                // Rewrites any time still stored as a JSON list before the rows return to alert.
                // Its failures are swallowed, so they never abort this transaction.
                updateAlertTimeColumn(db, "temp_raw_reminds")

                db.execSQL("INSERT INTO alert (uid, enable, title, content, time, " +
                        "timestamp) SELECT  uid, enable, title, content, time, timestamp FROM " +
                        "temp_raw_reminds;")
                db.execSQL("DROP TABLE IF EXISTS `temp_raw_reminds`")

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
                debugLog("migrateDataFromOldMasterDb failed ...")
                // The finally block still runs after this return, ending the transaction and
                // detaching.
                return false
            } finally {
                try {
                    db.endTransaction()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // OMA exists only when ATTACH was issued, so DETACH is limited to that case.
                    if (isNeedAttach) {
                        db.execSQL("DETACH DATABASE OMA")
                    }
                }
            }
            return true
        }

        /**
         * Works in two passes: all uid and time pairs are read, and the cursor is closed, before
         * any UPDATE runs on the same table. A read failure returns with nothing changed. An
         * update failure skips the remaining rows. Times without '[' are left alone.
         */
        private fun updateAlertTimeColumn(db: SupportSQLiteDatabase, tableName: String) {
            val uidTimePairArr = ArrayList<Pair<String, Int>>()

            try {
                db.query("SELECT * FROM $tableName").use {
                    val uidIndex = it.getColumnIndexOrThrow("uid")
                    val timeIndex = it.getColumnIndexOrThrow("time")
                    while (it.moveToNext()) {
                        val oldTimeStr = it.getString(timeIndex)
                        val uid = it.getInt(uidIndex)
                        val pair = Pair(oldTimeStr, uid)
                        uidTimePairArr.add(pair)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            try {
                // time values still stored as a JSON list are rewritten in the current format
                if (uidTimePairArr.isNotEmpty()) {
                    for (pair in uidTimePairArr) {
                        if (pair.first.contains('[')) {
                            val uid = pair.second
                            val newTimeStr = getRemindValidTimeStr(pair.first)
                            db.execSQL(
                                    "UPDATE $tableName SET time = \"$newTimeStr\" WHERE uid = $uid")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Collects the date and symptom of every record row with a nonzero symptom, then writes
         * remapFlags of each value back to the rows with that date. Reading finishes before
         * writing, so no update runs against the open cursor. MigrationV1ToV2 calls this too.
         */
        fun migrateSymptom(db: SupportSQLiteDatabase) {
            val symptomRecords = ArrayList<Pair<Long, Int>>()
            db.query("SELECT * FROM record WHERE symptom != 0").use {
                val dateIndex = it.getColumnIndexOrThrow("date")
                val symptomIndex = it.getColumnIndexOrThrow("symptom")
                while (it.moveToNext()) {
                    val date = it.getLong(dateIndex)
                    val record = it.getInt(symptomIndex)
                    symptomRecords.add(Pair(date, record))
                }
            }
            if (symptomRecords.isNotEmpty()) {
                for (pair in symptomRecords) {
                    db.execSQL(
                            "UPDATE record SET symptom = ${remapFlags(pair.second)} WHERE date = " +
                                    "${pair.first};")
                }
            }
        }

        private fun readPreviousMigrateResult(): Int {
            // Returns 0 when nothing has been stored yet, so no source counts as migrated.
            return AppPrefs.getInt("key_migrate_old_db_result", 0)
        }

        private fun recordMigrationHistoryCheckResult(dbId: Int, hasMigrate: Boolean) {
            debugLog("recordMigrationHistoryCheckResult: $dbId, $hasMigrate")
        }

        private fun recordDbExistStatus(dbId: Int, hasMigrate: Boolean) {

        }

        private fun recordDbReadState(dbId: Int, canReadFlag: Boolean) {

        }

        /**
         * ORs the new bit into the stored value so earlier results are kept, e.g. stored 4 plus
         * bit 8 is saved as 12.
         */
        private fun appendMigrateFlag(dataSourceId: Int) {
            val prevMigrate = readPreviousMigrateResult()
            AppPrefs.putInt("key_migrate_old_db_result", dataSourceId or prevMigrate)
        }
    }
}

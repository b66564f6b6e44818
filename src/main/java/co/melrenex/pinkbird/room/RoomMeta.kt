/*
 * Compile-time constants for the database name, version, table and column names; the DAOs
 * interpolate them into their SQL strings, so renaming one changes those queries too.
 */
package co.melrenex.pinkbird.room

class RoomMeta {
    companion object {
        /**
         * Equal to DATA_BASE_VERSION5, the highest of the numbered versions below.
         */
        const val DATA_BASE_VERSION = 5
        const val DATA_BASE_VERSION1 = 1
        const val DATA_BASE_VERSION2 = 2
        const val DATA_BASE_VERSION3 = 3
        const val DATA_BASE_VERSION4 = 4
        const val DATA_BASE_VERSION5 = 5
        const val DATA_BASE_NAME = "pinkbird-room.db"
        const val UNIQUE_USER_ID = 1
        const val TABLE_PROFILE = "profile"
        const val TABLE_RECORDS = "record"
        const val TABLE_RECORDS_STATE_COLUMN = "state"
        const val TABLE_RECORDS_STATE_NEW = "new"
        const val TABLE_CHANGES = "changes"
        /**
         * The reminders table is named alert in SQL.
         */
        const val TABLE_REMINDS = "alert"
        const val PB_MEDAL = "medal"
        const val COLUMN_DATE = "date"
        const val COLUMN_MOOD = "mood"
        const val COLUMN_MENSES_FLOW = "menses_flow"
        const val COLUMN_SEX = "sex"
        const val COLUMN_STATE = "state"
        const val COLUMN_SYMPTOM = "symptom"
        const val COLUMN_DRUG = "drug"
        const val COLUMN_TIMESTAMP = "timestamp"
    }
}

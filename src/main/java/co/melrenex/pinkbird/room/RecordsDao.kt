/*
 * Room DAO for the records table: whole-table reads, a lookup by exact date, a half-open range
 * query that includes start and excludes end, a row count, batch insert and a full clear.
 */
package co.melrenex.pinkbird.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.melrenex.pinkbird.local.model.UserRecord

@Dao
interface RecordsDao : IBaseDao<UserRecord> {
    @Query(value = "SELECT * FROM ${RoomMeta.TABLE_RECORDS}")
    fun get(): MutableList<UserRecord>

    @Query(value = "SELECT * FROM ${RoomMeta.TABLE_RECORDS} WHERE ${RoomMeta.COLUMN_DATE} = :date")
    fun get(date: Long): UserRecord?

    @Query(value = "SELECT * FROM ${RoomMeta.TABLE_RECORDS} WHERE ${RoomMeta.COLUMN_DATE} >= :start and ${RoomMeta.COLUMN_DATE} < :end")
    fun get(start: Long, end: Long): MutableList<UserRecord>

    @Query(value = "SELECT * FROM ${RoomMeta.TABLE_RECORDS}")
    fun getLiveData(): LiveData<MutableList<UserRecord>>

    @Query(value = "SELECT Count(*) FROM ${RoomMeta.TABLE_RECORDS}")
    fun getRecordsCount(): Int

    /**
     * REPLACE means a record whose key already exists overwrites the old row instead of failing
     * the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(records: MutableList<UserRecord>)

    @Query(value = "DELETE from ${RoomMeta.TABLE_RECORDS}")
    fun deleteAll()
}

/*
 * Room DAO for the reminders table, with lookup by uid, a batch insert that replaces rows on key
 * conflict, and a full clear.
 */
package co.melrenex.pinkbird.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.melrenex.pinkbird.local.model.UserRemind

@Dao
interface RemindsDao : IBaseDao<UserRemind> {
    @Query(value = "SELECT * FROM ${RoomMeta.TABLE_REMINDS}")
    fun get(): MutableList<UserRemind>

    /**
     * Returns null when no reminder has this uid.
     */
    @Query(value = "SELECT * FROM ${RoomMeta.TABLE_REMINDS} WHERE uid = :uid")
    fun get(uid: Int): UserRemind?

    @Query(value = "SELECT * FROM ${RoomMeta.TABLE_REMINDS}")
    fun getLiveData(): LiveData<MutableList<UserRemind>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(reminds: MutableList<UserRemind>)

    @Query(value = "DELETE from ${RoomMeta.TABLE_REMINDS}")
    fun deleteAll()
}

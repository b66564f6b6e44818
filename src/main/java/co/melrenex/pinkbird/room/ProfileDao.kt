/*
 * Room DAO for the profile table; both queries select every row, and Room returns only the first,
 * or null when empty.
 */
package co.melrenex.pinkbird.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import co.melrenex.pinkbird.local.model.UserProfile

@Dao
interface ProfileDao : IBaseDao<UserProfile> {
    @Query(value = "SELECT * FROM ${RoomMeta.TABLE_PROFILE}")
    fun get(): UserProfile?

    @Query(value = "SELECT * FROM ${RoomMeta.TABLE_PROFILE}")
    fun getLiveData(): LiveData<UserProfile>
}

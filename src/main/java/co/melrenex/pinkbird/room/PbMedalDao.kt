/*
 * Declares medal access beyond the base DAO: a count of all medal rows, and a bulk insert that
 * replaces any row it conflicts with.
 */
package co.melrenex.pinkbird.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.melrenex.pinkbird.local.model.PbMedal

@Dao
interface PbMedalDao : IBaseDao<PbMedal> {
    @Query(value = "SELECT Count(*) FROM ${RoomMeta.PB_MEDAL}")
    fun getCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(medals: List<PbMedal>)
}

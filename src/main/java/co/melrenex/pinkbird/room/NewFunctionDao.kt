package co.melrenex.pinkbird.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.melrenex.pinkbird.local.model.NewFunction

@Dao
interface NewFunctionDao : IBaseDao<NewFunction> {
    /**
     * Returns null when no row has this id. Callers must handle that case apart from used = false.
     */
    @Query(value = "SELECT * FROM new_function WHERE id = :id")
    fun get(id: Int): NewFunction?

    /**
     * IGNORE keeps the rows already there, so inserting the list again leaves used flags alone.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertList(functions: List<NewFunction>)
}

/*
 * Exposes log_day rows only through the shared base DAO operations.
 */
package co.melrenex.pinkbird.room

import androidx.room.Dao
import co.melrenex.pinkbird.local.model.LogDayBean

@Dao
interface LogDayDao : IBaseDao<LogDayBean>

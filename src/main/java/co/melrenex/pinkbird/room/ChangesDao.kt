/*
 * Declares change-record access on top of IBaseDao: clearing all rows, a one-shot list read, an
 * observable LiveData read and a bulk insert.
 */
package co.melrenex.pinkbird.room

import androidx.lifecycle.LiveData

import co.melrenex.pinkbird.local.model.ChangeRecord

interface ChangesDao : IBaseDao<ChangeRecord> {

    fun deleteAll()

    fun get(): List<ChangeRecord>

    fun getLiveData(): LiveData<List<ChangeRecord>>

    fun insertList(changeRecords: List<ChangeRecord>)
}

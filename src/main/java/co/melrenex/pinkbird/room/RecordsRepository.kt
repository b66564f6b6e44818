/*
 * Singleton RecordsDao that forwards to the Room DAO but normalizes records on the way in: insert
 * and insertList pass the date through UiUtils.toSeconds and fold states with
 * compactTransFormState, while update folds the state only. Single-date reads convert their
 * argument the same way, but range reads pass start and end through untouched. Writes change the
 * caller's objects in place.
 */
package co.melrenex.pinkbird.room

import androidx.lifecycle.LiveData
import app.util.UiUtils
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.local.model.UserRecord
import app.date.DateUtil

object RecordsRepository : RecordsDao {
    // States 11, 12 and 13 are stored as 10
    private fun UserRecord.compactTransFormState(): Int? {
        if (state == 11 || state == 12 || state == 13) {
            return 10
        }
        // Any other value, including null, is kept; for example 12 becomes 10 and 5 stays 5.
        return state
    }

    override fun get(): MutableList<UserRecord> {
        AppDatabase.getInstance(App.context).recordsDao().run {
            return get()
        }
    }

    override fun insertList(records: MutableList<UserRecord>) {
        AppDatabase.getInstance(App.context).recordsDao().run {
            records.forEach {
                it.date = UiUtils.toSeconds(it.date)
                it.state = it.compactTransFormState()
            }
            insertList(records)
        }

    }

    override fun insert(t: UserRecord) {
        AppDatabase.getInstance(App.context).recordsDao().run {
            t.date = UiUtils.toSeconds(t.date)
            t.state = t.compactTransFormState()
            insert(t)
        }
    }

    override fun delete(t: UserRecord) {
        AppDatabase.getInstance(App.context).recordsDao().run {
            delete(t)
        }
    }

    override fun update(t: UserRecord) {
        AppDatabase.getInstance(App.context).recordsDao().run {
            t.state = t.compactTransFormState()
            update(t)
        }
    }

    override fun get(start: Long, end: Long): MutableList<UserRecord> {
        AppDatabase.getInstance(App.context).recordsDao().run {
            // Unlike get(date), start and end are not converted, so callers must supply values
            // already in the stored unit.
            return get(start, end)
        }
    }

    override fun get(date: Long): UserRecord? {
        AppDatabase.getInstance(App.context).recordsDao().run {
            return get(UiUtils.toSeconds(date))
        }
    }

    override fun deleteAll() {
        AppDatabase.getInstance(App.context).recordsDao().run {
            deleteAll()
        }
    }

    override fun getLiveData(): LiveData<MutableList<UserRecord>> {
        AppDatabase.getInstance(App.context).recordsDao().run {
            return getLiveData()
        }
    }

    override fun getRecordsCount(): Int {
        return AppDatabase.getInstance(App.context).recordsDao().getRecordsCount()
    }

    fun insertOrUpdate(t: UserRecord) {
        // get converts t.date for the lookup, so t may still carry the unconverted value here.
        var get = get(t.date)
        if (get == null ) {
            insert(t)
        }
        if (get != null) {
            // An existing row is merged with the incoming record by DateUtil.merge and the result
            // written; update does not convert its date again.
            get = DateUtil.merge(get, t)
            update(get)
        }
    }
}

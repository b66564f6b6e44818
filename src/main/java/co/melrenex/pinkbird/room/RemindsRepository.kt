/*
 * Singleton RemindsDao that forwards every call unchanged to the Room DAO from
 * AppDatabase.getInstance(App.context); unlike RecordsRepository it applies no conversion to
 * reminders. Its own addition is insertOrUpdate, which keys on uid.
 */
package co.melrenex.pinkbird.room

import androidx.lifecycle.LiveData
import app.util.DebugLog
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.local.model.UserRemind
import app.remind.RemindHelper

object RemindsRepository : RemindsDao {

    override fun get(): MutableList<UserRemind> {
        return AppDatabase.getInstance(App.context).remindsDao().get()
    }

    override fun get(uid: Int): UserRemind? {
        return AppDatabase.getInstance(App.context).remindsDao().get(uid)
    }

    override fun insert(t: UserRemind) {
        AppDatabase.getInstance(App.context).remindsDao().insert(t)
    }

    override fun update(t: UserRemind) {
        AppDatabase.getInstance(App.context).remindsDao().update(t)
    }

    override fun delete(t: UserRemind) {
        AppDatabase.getInstance(App.context).remindsDao().delete(t)
    }

    override fun deleteAll() {
        AppDatabase.getInstance(App.context).remindsDao().deleteAll()
    }

    override fun getLiveData(): LiveData<MutableList<UserRemind>> {
        return AppDatabase.getInstance(App.context).remindsDao().getLiveData()
    }

    override fun insertList(reminds: MutableList<UserRemind>) {
        AppDatabase.getInstance(App.context).remindsDao().insertList(reminds)
    }

    fun insertOrUpdate(t: UserRemind) {
        // The uid lookup decides the branch: a missing reminder is inserted as given, while an
        // existing one is combined with the incoming one by RemindHelper.merge and the merged
        // result is written with update.
        val remind = get(t.uid)
        if(remind == null) {
            DebugLog.logDebug(remind,"insertOrUpdate Remind::insert:$t")
            insert(t)
        }

        if (remind != null) {
            DebugLog.logDebug(remind,"insertOrUpdate Remind::update item:$t")
            val merged = RemindHelper.merge(remind, t)
            DebugLog.logDebug(remind,"insertOrUpdate Remind::update to:$merged")
            update(merged)
        }
    }
}

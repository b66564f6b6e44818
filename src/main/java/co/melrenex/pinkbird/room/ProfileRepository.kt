/*
 * Singleton that implements ProfileDao by forwarding each call to the DAO from
 * AppDatabase.getInstance(App.context), so callers can use it wherever a ProfileDao is expected
 * without holding a database themselves.
 */
package co.melrenex.pinkbird.room

import androidx.lifecycle.LiveData
import app.util.DebugLog
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.local.model.UserProfile

object ProfileRepository : ProfileDao {

    override fun get(): UserProfile? {
        return AppDatabase.getInstance(App.context).profileDao().get()
    }

    override fun delete(t: UserProfile) {
        AppDatabase.getInstance(App.context).profileDao().delete(t)
    }

    override fun insert(t: UserProfile) {
        AppDatabase.getInstance(App.context).profileDao().insert(t)
        // The log line records the cycle and period lengths only after the insert call has
        // returned.
        DebugLog.logDebug(this, "insert profile: ${t.loc}, ${t.lop} stack: ")
    }

    override fun update(t: UserProfile) {
        AppDatabase.getInstance(App.context).profileDao().update(t)
    }

    override fun getLiveData(): LiveData<UserProfile> {
        return AppDatabase.getInstance(App.context).profileDao().getLiveData()
    }

}

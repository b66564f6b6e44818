/*
 * Holds the result of the last server pull in LiveData and merges it into local storage.
 * getPullDataLive starts a background fetch whenever no value is held. The fetch posts the pulled
 * data, or null on any error or failure. refresh merges the held data into records, reminders and
 * profile. A remote item replaces its local counterpart when its timestamp is equal or newer, and
 * local state is read from the shared live data first and the database second.
 */
package app.period.sync

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ApiClient
import app.util.AppHelper
import app.util.ExecutorHolder
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.net.response.ApiCallback
import co.melrenex.pinkbird.net.response.PullResponse
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.room.RemindsRepository
import co.melrenex.pinkbird.server.model.PullData
import com.prolificinteractive.materialcalendarview.CalendarDay

object PullDataStore {

    /**
     * Null means either no pull yet or a failed one; in both cases the next getPullDataLive call
     * fetches again.
     */
    private val liveData = MutableLiveData<PullData?>()

    private fun fetchPullData() {
        ApiClient.getInstance().pullData(object : ApiCallback<PullResponse>() {
            override fun onSuccess(response: PullResponse) {
                if (response.data != null) {
                    // postValue is used because the callback may run off the main thread.
                    liveData.postValue(response.data)
                }
                if (response.data == null) {
                    liveData.postValue(null)
                }
            }

            override fun onError(code: Int, err_msg: String) {
                liveData.postValue(null)
            }

            override fun onFailure() {
                liveData.postValue(null)
            }
        })
    }

    /**
     * Live data is used only when it is non-empty; an empty list falls through to the database. If
     * the database also returns null, the empty result makes mergeRecords insert the remote list
     * as is.
     */
    private fun loadRecords(): List<UserRecord> {
        val records = AppRepositories.DataStore.getRecordsLiveData().getValue()
        if (!records.isNullOrEmpty()) return records
        val fromDb = RecordsRepository.get() ?: emptyList()
        return fromDb
    }

    private fun loadReminds(): List<UserRemind> {
        val reminds = AppRepositories.DataStore.getRemindsLiveData().getValue()
        if (!reminds.isNullOrEmpty()) return reminds
        val fromDb = RemindsRepository.get() ?: emptyList()
        return fromDb
    }

    private fun loadProfile(): UserProfile {
        val profile = AppRepositories.DataStore.getProfileLiveData().getValue()
        if (profile != null) return profile
        // A new UserProfile has no timestamp, which mergeProfile reads as 0, so any remote profile
        // replaces it.
        val fromDb = ProfileRepository.get() ?: UserProfile()
        return fromDb
    }

    /**
     * Ties go to the remote side: remote 100 against local 100 is inserted, while remote 90
     * against local 100 writes nothing.
     */
    private fun mergeProfile(profile: UserProfile, localProfile: UserProfile) {
        val remoteTimestamp = profile.timestamp ?: 0L
        val localTimestamp = localProfile.timestamp ?: 0L
        if (remoteTimestamp >= localTimestamp) {
            ProfileRepository.insert(profile)
        }
    }

    /**
     * Records are matched by calendar day, not exact time. Local records absent from the pull stay
     * in the map, so the whole merged set is written back. For example, remote day 5 (time 200)
     * against local day 5 (time 150) replaces it, and remote day 7 is added.
     */
    private fun mergeRecords(records: List<UserRecord>, localRecords: List<UserRecord>) {
        if (localRecords.isEmpty()) {
            RecordsRepository.insertList(records.toMutableList())
            return
        }
        // If two local records fall on the same day, associateBy keeps the last one.
        val localByDate = localRecords.associateBy { dateKey(it.date) }.toMutableMap()
        for (record in records) {
            val key = dateKey(record.date)
            val existing = localByDate[key]
            if (existing != null) {
                val remoteTimestamp = record.timestamp ?: 0L
                val localTimestamp = existing.timestamp ?: 0L
                if (remoteTimestamp >= localTimestamp) {
                    localByDate[key] = record
                }
            } else {
                localByDate[key] = record
            }
        }
        RecordsRepository.insertList(localByDate.values.toMutableList())
    }

    private fun mergeReminds(reminds: List<UserRemind>, localReminds: List<UserRemind>) {
        if (localReminds.isEmpty()) {
            RemindsRepository.insertList(reminds.toMutableList())
            return
        }
        // Reminders are matched by uid with the same equal-or-newer rule as records.
        val localById = localReminds.associateBy { it.uid }.toMutableMap()
        for (remind in reminds) {
            val uid = remind.uid
            val existing = localById[uid]
            if (existing != null) {
                val remoteTimestamp = remind.timestamp ?: 0L
                val localTimestamp = existing.timestamp ?: 0L
                if (remoteTimestamp >= localTimestamp) {
                    localById[uid] = remind
                }
            } else {
                localById[uid] = remind
            }
        }
        RemindsRepository.insertList(localById.values.toMutableList())
    }

    private fun mergePullData(pullData: PullData) {
        // Empty or missing sections are skipped, so they never clear local data.
        if (!pullData.records.isNullOrEmpty()) {
            mergeRecords(pullData.records!!, loadRecords())
        }
        if (!pullData.alerts.isNullOrEmpty()) {
            mergeReminds(pullData.alerts!!, loadReminds())
        }
        if (pullData.profile != null) {
            mergeProfile(pullData.profile!!, loadProfile())
        }
    }

    private fun dateKey(date: Long): Int {
        // The stored date goes through AppHelper.toMillis first; records on the same calendar day
        // then share one key.
        val day = CalendarDay.from(AppHelper.toMillis(date))
        return day.hashCode()
    }

    /**
     * Returns the same LiveData instance every time. The fetch is asynchronous, so an observer
     * first sees the current value, which may be null.
     */
    fun getPullDataLive(): LiveData<PullData?> {
        if (liveData.getValue() == null) {
            ExecutorHolder.getInstance().execute { fetchPullData() }
        }
        return liveData
    }

    /**
     * Runs the merge and its database writes on the calling thread, and does nothing until a pull
     * has delivered data.
     */
    fun refresh() {
        val data = liveData.getValue()
        if (data != null) {
            mergePullData(data)
        }
    }
}

/*
 * Wraps period calculation, per-day records and server sync behind one object. Most query methods
 * forward to PeriodCalculator or MensesDataProvider. The cycle-boundary tests combine a day's
 * computed state with the next recorded period day. restoreUserData clears the local profile,
 * records and change log and then inserts pulled data. pullRemoteData hands a PullCallback to the
 * API client; on success it writes the response on a background executor and reports progress to a
 * listener. Nickname and icon edits wait in a shared map until applyPendingUpdates writes them to
 * the profile.
 */
package app.period.sync

import android.text.TextUtils
import android.util.Pair
import android.util.SparseArray
import app.api.ApiClient
import app.period.PeriodCalculator
import app.util.AppPrefs
import app.util.CalendarDateUtils
import app.util.ExecutorHolder
import app.util.NoteCacheUtil
import app.util.PeriodRecordPolicy
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.bean.PeriodData
import co.melrenex.pinkbird.calculator.MensesDataProvider
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.net.response.ApiCallback
import co.melrenex.pinkbird.net.response.PullResponse
import co.melrenex.pinkbird.room.AppDatabase
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.room.RemindsRepository
import co.melrenex.pinkbird.room.deleteCurrentProfile
import co.melrenex.pinkbird.room.updateAvatar
import co.melrenex.pinkbird.room.updateNickName
import co.melrenex.pinkbird.server.model.PullData
import co.melrenex.pinkbird.sync.ChangeSyncManager
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.util.Calendar
import app.date.DateUtil

object PeriodSyncManager {

    /**
     * Plain HashMap shared by every caller of this object; the keys come from getNicknameKey and
     * getIconKey, and an entry stays until applyPendingUpdates writes it.
     */
    private val pendingValues = HashMap<String, String>()
    private val keyIcon: String = "icon"
    private val keyNickname: String = "nickname"
    private val keyToken: String = "token"

    var currentRecord: UserRecord? = null

    /**
     * Returns the stored push token with a "GCM#" prefix only when it differs from the profile's
     * token. It returns null when there is no token, the token is blank, or it is unchanged. For
     * example, a stored "abc" against a profile token "GCM#abc" gives null, while against "old" it
     * gives "GCM#abc". A null profile never matches, so the prefixed token is returned.
     */
    fun buildTokenUpdate(profile: UserProfile?): String? {
        val newToken = AppPrefs.getPushToken() ?: return null
        if (newToken.isBlank()) return null
        val prefixedToken = if (newToken.startsWith("GCM#")) newToken else "GCM#$newToken"
        if (TextUtils.equals(prefixedToken, profile?.token)) return null
        return prefixedToken
    }

    /**
     * Writes at most one value per call: a non-blank nickname is applied and the method returns,
     * so a pending icon waits for the next call. Blank values are never written and stay in the
     * map.
     */
    fun applyPendingUpdates() {
        if (pendingValues.size <= 0) return
        val nickname = pendingValues[keyNickname]
        if (!nickname.isNullOrBlank()) {
            ProfileRepository.updateNickName(nickname)
            pendingValues.remove(keyNickname)
            return
        }
        val icon = pendingValues[keyIcon]
        if (!icon.isNullOrBlank()) {
            ProfileRepository.updateAvatar(icon)
            pendingValues.remove(keyIcon)
        }
    }

    fun getCurrentCalendar(): Calendar? {
        return PeriodCalculator.getPeriodStart()?.calendar
    }

    fun getRangeForDay(queryDay: CalendarDay): Pair<CalendarDay?, CalendarDay?>? {
        return PeriodCalculator.getUserRecordPeriod(queryDay)
    }

    fun getFertileCalendar(): Calendar? {
        return PeriodCalculator.getOvulationStart()?.calendar
    }

    fun getPreviousCalendar(): Calendar? {
        return PeriodCalculator.getOvulationEnd()?.calendar
    }

    fun getNextCalendar(): Calendar? {
        return PeriodCalculator.getPeriodEnd()?.calendar
    }

    fun getTodayPeriodData(): PeriodData? {
        return PeriodCalculator.getPeriodData(CalendarDay.today())
    }

    fun getRecordForDay(day: CalendarDay): UserRecord? {
        return MensesDataProvider.getRecord(day)
    }

    fun putPendingValue(key: String, value: String) {
        pendingValues[key] = value
    }

    fun saveRecord(day: CalendarDay, bean: UserRecord) {
        MensesDataProvider.updateRecord(day, bean)
    }

    /**
     * Runs on the calling thread and reports 10 through 100 as it goes. All deletes happen before
     * any insert, so the pulled rows replace local data rather than mixing with it. The token
     * refresh is applied to the profile before it is inserted, so the stored row carries the
     * current push token. A null section in userData leaves that table empty.
     */
    fun restoreUserData(userData: PullData, progressListener: ProgressListener?) {
        progressListener?.onProgress(10)
        ProfileRepository.deleteCurrentProfile()
        progressListener?.onProgress(20)
        RecordsRepository.deleteAll()
        progressListener?.onProgress(30)
        ProfileRepository.deleteCurrentProfile()
        progressListener?.onProgress(40)
        ChangeSyncManager.clearChangeRecords()
        progressListener?.onProgress(50)
        val tokenUpdate = buildTokenUpdate(userData.profile)
        if (tokenUpdate != null) userData.profile?.token = tokenUpdate
        userData.profile?.let { ProfileRepository.insert(it) }
        progressListener?.onProgress(60)
        userData.records?.let { RecordsRepository.insertList(it.toMutableList()) }
        progressListener?.onProgress(70)
        userData.alerts?.let { RemindsRepository.insertList(it.toMutableList()) }
        progressListener?.onProgress(100)
    }

    fun pullRemoteData(callback: ApiCallback<PullResponse>?, listener: ProgressListener?) {
        // The request is queued first and 10 is reported afterwards; the later values (50, 70, 90
        // and up, 100) come from PullCallback.
        ApiClient.getInstance().pullData(PullCallback(listener, callback))
        notifyProgress(listener, 10)
    }

    fun getQueryDay(queryDay: CalendarDay): CalendarDay? {
        return PeriodCalculator.findCurrentPeriodStart(queryDay)
    }

    /**
     * False when the day has no stored record; otherwise it compares the record's compact state
     * with 11.
     */
    fun isCompactFirst(day: CalendarDay): Boolean = getRecordForDay(day)?.getCompactState() == 11

    fun isPredictedPeriod(day: CalendarDay): Boolean = isNewCycleGap(12, day)

    /** 获取天数状态 */
    fun getCompactStateOf(day: CalendarDay): Int =
        PeriodCalculator.getPeriodDayState(day)

    fun isOvulationStart(day: CalendarDay): Boolean = isNewCycleGap(13, day)

    /**
     * Same test as isStateEleven, except that a day whose stored record has compact state 11 is
     * rejected first.
     */
    fun isFertileStart(day: CalendarDay): Boolean {
        val isStart = isCompactFirst(day)
        return if (!isStart) {
            isNewCycleGap(11, day)
        } else {
            false
        }
    }

    /**
     * The day's computed state must equal state. For 13 the anchor is the day itself; for any
     * other state it is the first of the next 14 days that computes to 13, and the result is false
     * if none does. Once there is an anchor, the first recorded period day after `day` can veto
     * it. If CalendarDateUtils.daysBetweenDays(next, anchor) is at most 5, the result is false: a
     * value of 3 gives false and 6 gives true. With no later record the result is true.
     */
    private fun isNewCycleGap(state: Int, day: CalendarDay): Boolean {
        val stateOf = getCompactStateOf(day)
        var calendarDay: CalendarDay? = null
        if (state == stateOf) {
            calendarDay = if (13 == state) {
                day
            } else {
                this.findNextPeriodDay(day)
            }
        }
        if (calendarDay != null) {
            val nextPeriodDay = findNextRecordAfter(day)
            if (nextPeriodDay != null && CalendarDateUtils.daysBetweenDays(
                    nextPeriodDay,
                    calendarDay
                ) <= 5
            ) {
                return false
            }
            return true
        }
        return false
    }

    private fun findNextRecordAfter(day: CalendarDay): CalendarDay? {
        // SparseArray iterates in ascending key order, so the first record found after `day` is
        // returned rather than the nearest by time.
        val records: SparseArray<UserRecord> =
            PeriodCalculator.filterPeriodRecords(MensesDataProvider.periodRecordsByDay)
        for (index in 0 until records.size()) {
            val userRecord: UserRecord? = records.valueAt(index)
            // A null entry is read as time 0.
            val timestamp = if (userRecord != null) DateUtil.recordTime(userRecord) else 0L
            val nextRecordDay: CalendarDay = CalendarDay.from(timestamp)
            if (nextRecordDay.isAfter(day)) {
                return nextRecordDay
            }
        }
        return null
    }

    private fun findNextPeriodDay(day: CalendarDay): CalendarDay? {
        // The Calendar is cloned so the day-by-day additions below work on a separate Calendar
        // instance.
        val calendar: Calendar = day.calendar.clone() as Calendar
        // Checks day+1 through day+14; the starting day itself is never tested.
        for (index in 1..14) {
            calendar.apply { add(Calendar.DAY_OF_MONTH, 1) }
            if (getCompactStateOf(CalendarDay.from(calendar)) == 13) {
                return CalendarDay.from(calendar)
            }
        }
        return null
    }

    fun getPeriodStartCalendar(): Calendar? {
        return PeriodCalculator.getPeriodStart()?.calendar
    }

    fun getOvulationCalendar(): Calendar? {
        return PeriodCalculator.getOvulationDay()?.calendar
    }

    /**
     * Any nonzero computed state counts as inside the cycle.
     */
    fun isInCycle(day: CalendarDay): Boolean = PeriodCalculator.getPeriodDayState(day) != 0

    fun isSpecialState(day: CalendarDay): Boolean = PeriodCalculator.getDayStatus(day) == 3

    /** 判断该天是否有记录 */
    fun hasRecord(day: CalendarDay): Boolean {
        val record = MensesDataProvider.getRecord(day)
        return record != null && record.isRecorded(false)
    }

    /** 判断天数状态 */
    fun hasMarkedState(day: CalendarDay): Boolean {
        val record = MensesDataProvider.getRecord(day)
        if (record == null) return false
        // Checks the raw stored state rather than the compact state used by the isCompact methods;
        // any of 10 to 13 counts.
        return when (record.state) {
            10, 11, 13, 12 -> true
            else -> false
        }
    }

    fun isCompactSecond(day: CalendarDay): Boolean = getRecordForDay(day)?.getCompactState() == 12

    fun isCompactThird(day: CalendarDay): Boolean = getRecordForDay(day)?.getCompactState() == 13

    /** 根据状态+日期更新状态 */
    fun updateRecordState(day: CalendarDay, state: Int) {
        // getOrCreateRecord supplies a new record for an unrecorded day, and insertOrUpdate
        // persists it either way.
        val record = PeriodRecordPolicy.getOrCreateRecord(day)
        record.state = state
        RecordsRepository.insertOrUpdate(record)
    }

    fun isStateEleven(day: CalendarDay): Boolean = isNewCycleGap(11, day)

    fun isMarked(day: CalendarDay): Boolean = hasMarkedState(day)

    fun getNicknameKey() = keyNickname
    fun getIconKey() = keyIcon

    private fun notifyProgress(listener: ProgressListener?, progress: Int) {
        listener?.onProgress(progress)
    }

    /**
     * Wraps an optional caller callback and adds progress reporting. Error and failure are
     * forwarded straight away. Success work is moved onto ExecutorHolder's executor, and the
     * wrapped onSuccess is then called from that thread.
     */
    class PullCallback(
        private val progressListener: ProgressListener?,
        private val apiCallback: ApiCallback<PullResponse>?
    ) : ApiCallback<PullResponse>() {

        override fun onSuccess(response: PullResponse) {
            ExecutorHolder.getInstance().execute {
                notifyProgress(progressListener, 70)
                response.ensureFieldNotNull()
                val pullData = response.data
                // Becomes true when the pulled data contains a profile; it decides whether the
                // wait for the profile live data below runs.
                var profileSaved = false
                if (pullData != null) {
                    val tokenUpdate = buildTokenUpdate(pullData.profile)
                    if (tokenUpdate != null) pullData.profile?.token = tokenUpdate
                    pullData.profile?.let {
                        // Each table is written in its own try block, so an exception in one
                        // section does not stop the others or the final onSuccess.
                        try {
                            ProfileRepository.insert(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        profileSaved = true
                    }
                    pullData.records?.let {
                        try {
                            RecordsRepository.insertList(it.toMutableList())
                            // Notes are downloaded only when insertList returns without throwing.
                            NoteCacheUtil.downloadRecordNotes(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    pullData.alerts?.let {
                        try {
                            RemindsRepository.insertList(it.toMutableList())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    pullData.medals?.let {
                        try {
                            AppDatabase.getInstance(App.context)
                                .pbMedalDao()
                                .insertList(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    var progress = 90
                    notifyProgress(progressListener, progress)
                    if (profileSaved) {
                        // poll the profile live data a few times after inserting the profile
                        try {
                            var attempt = 0
                            // Up to four rounds, reporting 92, 94, 96 and 98 and sleeping 150 ms
                            // between checks, so this waits at most about 600 ms. It stops as soon
                            // as the profile live data holds a value.
                            while (attempt < 4) {
                                progress = progress.plus(2)
                                notifyProgress(progressListener, progress)
                                if (AppRepositories.DataStore.getProfileLiveData().getValue() != null) break
                                Thread.sleep(150)
                                attempt++
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Reached even when response.data is null, so the listener always ends at 100 on
                // this path.
                notifyProgress(progressListener, 100)
                apiCallback?.onSuccess(response)
            }
            // Reported on the calling thread after the background work is queued.
            notifyProgress(progressListener, 50)
        }

        override fun onError(code: Int, err_msg: String) {
            apiCallback?.onError(code, err_msg)
            notifyProgress(progressListener, 100)
        }

        override fun onFailure() {
            apiCallback?.onFailure()
            notifyProgress(progressListener, 100)
        }
    }

    /**
     * Receives percentages from 0 to 100 as a restore or pull advances.
     */
    interface ProgressListener {
        fun onProgress(progress: Int)
    }
}

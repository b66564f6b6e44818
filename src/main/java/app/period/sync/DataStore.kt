/*
 * Screens read shared data and UI state here instead of holding it themselves. Records, profile
 * and reminds are forwarded from AppRepositories. The rest is held in private MutableLiveData
 * fields that live only in process memory. Many accessors are aliases that return the very same
 * holder, so a value posted through one name reaches observers of every other name for it. Each
 * private holder starts with no value, so a check such as canShowHomeGuide treats a holder that
 * was never set like false.
 */
package app.period.sync

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.melrenex.pinkbird.calculator.MensesDataProvider
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.UserRemind

/**
 * The screens' view of [AppRepositories]: the data and events under the names each screen reads,
 * plus the state that only the main screens share.
 */
object DataStore {

    /**
     * Returned by getHomeState, homeEvent and getCalendarEvent alike.
     */
    private val homeState = MutableLiveData<Int>()
    private val showHomeGuide = MutableLiveData<Boolean>()
    private val dialogShowing = MutableLiveData<Boolean>()
    private val rateGuide = MutableLiveData<Boolean>()
    private val closeViewCycle = MutableLiveData<Boolean>()
    private val redDot = MutableLiveData<Boolean>()
    private val dotPending = MutableLiveData<Boolean>()
    private val resetHome = MutableLiveData<Boolean>()
    private val mainActive = MutableLiveData<Boolean>()
    private val happy = MutableLiveData<Boolean>()
    private val finish = MutableLiveData<Boolean>()
    private val pending = MutableLiveData<Boolean>()
    private val pendingSelect = MutableLiveData<Boolean>()
    /**
     * Returned by both moodSelectedEvent and notesBackSignal.
     */
    private val moodSelected = MutableLiveData<Boolean>()
    private val syncState = MutableLiveData<Int>()

    /**
     * A getter, so AppRepositories is read again on every access rather than once.
     */
    val records: LiveData<MutableList<UserRecord>> get() = AppRepositories.records
    val userProfile: LiveData<UserProfile> get() = AppRepositories.profile

    /**
     * All five return the same AppRepositories.profile object.
     */
    fun profile() = AppRepositories.profile
    fun profileLiveData() = AppRepositories.profile
    fun getProfileLiveData() = AppRepositories.profile
    fun getProfile() = AppRepositories.profile
    fun getUserProfileData() = AppRepositories.profile
    /**
     * From the next line on, all five return the same AppRepositories.reminds object.
     */
    fun getRecordsLiveData() = AppRepositories.records
    fun getRemindsLiveData() = AppRepositories.reminds
    fun getRemindData() = AppRepositories.reminds
    fun getReminds() = AppRepositories.reminds
    fun getUserReminds() = AppRepositories.reminds
    fun reminders() = AppRepositories.reminds

    /** True once MensesDataProvider has loaded the stored records. */
    fun isLoaded() = MensesDataProvider.dataReady.value == true

    /** The home guide shows only while no dialog is on the home screen. */
    fun canShowHomeGuide() = dialogShowing.value != true

    /**
     * The three calls from here hand out the one homeState holder, so a calendar event is also a
     * home event.
     */
    fun getHomeState() = homeState
    fun homeEvent() = homeState
    fun getCalendarEvent() = homeState
    fun getShowHomeGuide() = showHomeGuide
    fun getDialogShowing() = dialogShowing
    fun rateGuideState() = rateGuide
    fun syncStatus() = syncState
    fun getCloseViewCycleEvent() = closeViewCycle
    fun reportRedDot() = redDot
    fun clickDotPending() = dotPending
    fun resetToHome() = resetHome
    fun mainPageActive() = mainActive
    fun happyClicked() = happy
    fun getFinishSignal() = finish
    fun getPendingState() = pending
    fun pendingSelectFlag() = pendingSelect

    /**
     * These three share recordsChanged; refreshSignal instead returns profileUpdated.
     */
    fun getRefreshEvent() = AppRepositories.recordsChanged
    fun dataChangedSignal() = AppRepositories.recordsChanged
    fun recordsSignal() = AppRepositories.recordsChanged
    fun refreshSignal() = AppRepositories.profileUpdated
    fun todayRecordsSignal() = AppRepositories.periodChanged
    fun moodSelectedEvent() = moodSelected
    fun notesBackSignal() = moodSelected
    /**
     * All three return AppRepositories.loggedDay.
     */
    fun selectedDate() = AppRepositories.loggedDay
    fun recordDateEvent() = AppRepositories.loggedDay
    fun timeMillisSignal() = AppRepositories.loggedDay
    /**
     * Returns AppRepositories.editItemId.
     */
    fun positionEvent() = AppRepositories.editItemId
}

package app.period.sync

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.room.RemindsRepository
import io.reactivex.subjects.PublishSubject

/**
 * App-wide hub of the data LiveData (backed by the Room repositories) and the events the screens
 * pass each other. Each value is held once; the other names read the same holder.
 */
object AppRepositories {

    /**
     * Lazy, so each Room LiveData is fetched on first read, not when the object loads.
     */
    val profile: LiveData<UserProfile> by lazy { ProfileRepository.getLiveData() }
    val reminds: LiveData<MutableList<UserRemind>> by lazy { RemindsRepository.getLiveData() }
    val records: LiveData<MutableList<UserRecord>> by lazy { RecordsRepository.getLiveData() }

    /** Millis of the day last logged or opened for editing. */
    val loggedDay = MutableLiveData<Long>()
    val periodChanged = MutableLiveData<Boolean>()
    val recordsChanged = MutableLiveData<Boolean>()
    val profileUpdated = MutableLiveData<Boolean>()
    val editedType = MutableLiveData<Int>()
    val refreshType = MutableLiveData<Int>()
    /** Id of the record item being edited; -1 for none. */
    val editItemId = MutableLiveData<Int>()

    /**
     * PublishSubjects: a subscriber sees only items sent after it subscribed.
     */
    private val selection = PublishSubject.create<Boolean>()
    private val note = PublishSubject.create<Int>()
    private val tag = PublishSubject.create<Int>()

    @JvmField
    val DataStore = app.period.sync.DataStore

    val dataStore get() = DataStore

    /**
     * These names return the same holders as reminds, profile, recordsChanged and periodChanged. A
     * change set through one name reaches the observers of the others.
     */
    val alerts get() = reminds
    val remindLiveData get() = reminds
    val userRemindLiveData get() = reminds
    val profileLiveData get() = profile
    val userProfile get() = profile
    val recordsUpdated get() = recordsChanged
    val periodLengthUpdated get() = periodChanged

    fun selectionSubject() = selection
    fun noteSubject() = note
    fun tagSubject() = tag
    /**
     * Returns editItemId itself, not a copy.
     */
    fun editItemIdEvent() = editItemId
}

/*
 * Shows and edits the text note of the current record, which every method reads through
 * PeriodSyncManager.currentRecord with !!, so it must be set before this screen starts. A
 * non-blank stored note value goes to NoteCacheUtil.fetchNote and the result is shown; an empty
 * note focuses the editor and opens the keyboard after a delay. A TextWatcher raises
 * contentChanged on any edit, and that flag is what makes dismissEditor and onPause call saveNote.
 * saveNote rewrites record.note via NoteCacheUtil, saves through both the sync manager and
 * RecordsRepository, and emits 128 on two subjects.
 */
package co.melrenex.pinkbird.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import analytics.PageTracker
import app.date.DateUtil
import app.period.sync.AppRepositories
import app.period.sync.PeriodSyncManager
import io.reactivex.schedulers.Schedulers
import app.util.NoteCacheUtil
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.room.RecordsRepository
import com.prolificinteractive.materialcalendarview.CalendarDay
import me.grantland.widget.AutofitTextView
import io.reactivex.Observable

class TextNotesEditActivity : BaseActivity() {

    /**
     * Set by onTextChanged for every change, including the setText done in setNoteText when an
     * existing note loads.
     */
    private var contentChanged: Boolean = false
    override fun getContainerLayoutId(): Int
        = R.layout.activity_edit_notes
    override fun getLayoutId(): Int
        = R.layout.activity_edit_notes_content

    /**
     * Becomes true only when the delayed showKeyboard actually runs; after that, onResume stops
     * auto-focusing.
     */
    private var cursorShown: Boolean = false

    private var resumed = false

    override fun updateTitle() {
        toolbarTitleTv.text = getString(R.string.title_notes)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if no current record was set before launch.
        val record = PeriodSyncManager.currentRecord!!
        val date = DateUtil.recordTime(record)
        findViewById<AutofitTextView>(R.id.tvNotesDate).text = DateUtils.formatDateTime(this, date, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_WEEKDAY)
        findViewById<TextView>(R.id.tvRightActionBtn).setOnClickListener { v -> onActionClick(v) }
        findViewById<AppCompatEditText>(R.id.etNoteContent).setOnClickListener { v -> onNoteClick(v) }
        addTextWatcher()
        // Focus is parked on the action button and the editor's cursor is hidden, so the editor
        // looks inactive until tapped or until showNote finds the note empty.
        findViewById<TextView>(R.id.tvRightActionBtn).requestFocus()
        findViewById<AppCompatEditText>(R.id.etNoteContent).clearFocus()
        findViewById<AppCompatEditText>(R.id.etNoteContent).isCursorVisible = false
        val currentRecord = PeriodSyncManager.currentRecord!!
        showNote(currentRecord)
        findViewById<TextView>(R.id.tvRightActionBtn).visibility = View.INVISIBLE
    }

    override fun onPause() {
        super.onPause()
        // The flag is not reset here, so every later pause saves again until dismissEditor clears
        // it.
        if (contentChanged) {
            val content = findViewById<AppCompatEditText>(R.id.etNoteContent).text.toString()
            saveNote(content)
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // For an empty note showNote already scheduled the keyboard from onCreate, and cursorShown
        // turns true only after that delay, so this can schedule it a second time.
        if (!cursorShown) {
            focusEditorIfEmpty()
        }
    }

    private fun showNote(record: UserRecord) {
        val note = record.note
        // A whitespace-only note takes the else branch, but focusEditorIfEmpty checks isEmpty, so
        // that case gets focus and a cursor without the keyboard.
        if (note.isNotBlank()) {
            // The callback updates views, so it is wrapped in runOnUiThread.
            NoteCacheUtil.fetchNote(record.note) { s -> this@TextNotesEditActivity.runOnUiThread { this@TextNotesEditActivity.setNoteText(s) } }
        } else {
            findViewById<AppCompatEditText>(R.id.etNoteContent).requestFocus()
            findViewById<AppCompatEditText>(R.id.etNoteContent).isCursorVisible = true
            focusEditorIfEmpty()
        }
    }

    private fun setNoteText(s: String) {
        // The cursor is hidden before setText so afterTextChanged does not reveal the action
        // button for loaded text.
        findViewById<AppCompatEditText>(R.id.etNoteContent).clearFocus()
        findViewById<AppCompatEditText>(R.id.etNoteContent).isCursorVisible = false
        findViewById<AppCompatEditText>(R.id.etNoteContent).setText(s)
    }

    private fun onNoteClick(view: View) {
        findViewById<AppCompatEditText>(R.id.etNoteContent).requestFocus()
        // Only the first tap (cursor still hidden) moves the caret to the end; later taps keep the
        // caret where the user put it.
        if (!findViewById<AppCompatEditText>(R.id.etNoteContent).isCursorVisible) {
            val length = findViewById<AppCompatEditText>(R.id.etNoteContent).text?.length ?: 0
            if (length > 0) {
                findViewById<AppCompatEditText>(R.id.etNoteContent).setSelection(length)
            }

        }
        findViewById<AppCompatEditText>(R.id.etNoteContent).isCursorVisible = true
        val text = findViewById<AppCompatEditText>(R.id.etNoteContent).text
        // The action button appears only when there is text to confirm.
        if (text != null && !text.isEmpty()) {
            findViewById<TextView>(R.id.tvRightActionBtn).visibility = View.VISIBLE
        }
    }

    private fun dismissEditor() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(findViewById<AppCompatEditText>(R.id.etNoteContent).windowToken, 0)
        findViewById<AppCompatEditText>(R.id.etNoteContent).clearFocus()
        findViewById<AppCompatEditText>(R.id.etNoteContent).isCursorVisible = false
        findViewById<TextView>(R.id.tvRightActionBtn).requestFocus()
        // Hiding is posted so it runs after the current focus change has been handled.
        findViewById<TextView>(R.id.tvRightActionBtn).post { this@TextNotesEditActivity.hideActionButton() }
        // The flag is cleared after saving so the following onPause does not save the same text
        // again.
        if (contentChanged) {
            saveNote(findViewById<AppCompatEditText>(R.id.etNoteContent).text.toString())
            contentChanged = false
        }
    }

    private fun saveRecordAsync(record: UserRecord?) {
        Observable.just(record).subscribeOn(Schedulers.io()).subscribe { rec -> saveRecord(rec) }
    }

    private fun focusEditorIfEmpty() {
        val record = PeriodSyncManager.currentRecord!!
        if (record.note.isEmpty()) {
            findViewById<AppCompatEditText>(R.id.etNoteContent).requestFocus()
            findViewById<AppCompatEditText>(R.id.etNoteContent).isCursorVisible = true
            // showSoftInput is delayed 200 ms so the focus request above has been handled before
            // the keyboard is asked for.
            findViewById<AppCompatEditText>(R.id.etNoteContent).postDelayed({ this@TextNotesEditActivity.showKeyboard() }, 200)
        }
    }

    private fun showKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(findViewById<AppCompatEditText>(R.id.etNoteContent), 0)
        cursorShown = true
    }

    fun saveNote(content: String) {
        val record = PeriodSyncManager.currentRecord!!
        // When the record has no note and nothing was typed, nothing is logged or saved.
        if (record.note.isEmpty() && content.isEmpty()) {
            return
        }
        var eventId = 0
        val bundle = intent.extras
        // edit_item_id is used only when stored as an Int; otherwise the event is logged with 0.
        if (bundle != null && bundle["edit_item_id"] is Int) {
            eventId = bundle.getInt("edit_item_id")
        }
        PageTracker.logPageEvent(this, "Page_EditRecords_Notes_Log", eventId)
        // Erasing existing text hands the old note value to uploadNote and stores an empty note.
        // Any other case stores whatever putNoteContent returns from the old value, the new
        // content and the record date.
        if (content.isEmpty() && record.note.length > 0) {
            NoteCacheUtil.uploadNote(record.note)
            record.note = ""
        } else {
            record.note = NoteCacheUtil.putNoteContent(record.note, content, record.date)
        }
        val calendarDay = CalendarDay.from(record.date)
        PeriodSyncManager.saveRecord(calendarDay, record)
        saveRecordAsync(record)
        // Both subjects get 128 only after the record has been saved.
        AppRepositories.noteSubject().onNext(128)
        AppRepositories.tagSubject().onNext(128)
    }

    private fun addTextWatcher() {
        findViewById<AppCompatEditText>(R.id.etNoteContent).addTextChangedListener(object : TextWatcher {
            public override fun afterTextChanged(editable: Editable?) {
                // The button is shown only while editing and the text is non-empty; emptying the
                // text never hides it here.
                if (editable != null && !editable.isEmpty()) {
                    if (findViewById<AppCompatEditText>(R.id.etNoteContent).isCursorVisible) {
                        findViewById<TextView>(R.id.tvRightActionBtn).visibility = View.VISIBLE
                    }
                }
            }

            public override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            public override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                this@TextNotesEditActivity.contentChanged = true
            }
        })
    }

    private fun hideActionButton() {
        findViewById<TextView>(R.id.tvRightActionBtn).visibility = View.INVISIBLE
    }

    private fun onActionClick(view: View) {
        dismissEditor()
    }

    /**
     * A null record is ignored.
     */
    private fun saveRecord(record: UserRecord?) {
        if (record != null) {
            RecordsRepository.insertOrUpdate(record)
        }
    }
}

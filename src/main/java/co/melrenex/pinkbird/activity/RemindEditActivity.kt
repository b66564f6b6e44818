/*
 * Edits one reminder with an hour/minute picker and a text field; the reminder is chosen by the
 * non-negative "id" intent extra. onCreate loads the reminder from DataStore or creates it, forces
 * it enabled, copies its first time into the shared `time` field and fills the views. The picker's
 * save button writes the chosen values back into `time`. saveRemind copies `time` into the
 * reminder and persists it on the IO scheduler; it runs on create, on each picker save and on
 * pause. onPause calls saveContent first, so the edited text, or a per-type default, is in the
 * reminder before it is stored.
 */
package co.melrenex.pinkbird.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.local.model.RemindTime
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.room.RemindsRepository
import co.melrenex.pinkbird.view.ClearableEditText
import co.melrenex.pinkbird.view.ExpandablePickerView
import app.util.AppHelper
import app.util.KeyboardUtils
import io.reactivex.schedulers.Schedulers
import app.period.sync.DataStore
import io.reactivex.Observable
import app.remind.RemindHelper

class RemindEditActivity : BaseActivity() {

    /**
     * -1 is also the fallback when the extra is absent, so a missing id fails the check in
     * onCreate.
     */
    private var remindId = -1
    private lateinit var editingRemind: UserRemind
    /**
     * Single time slot shared by the picker, the time label and saveRemind, which stores it as the
     * reminder's only time.
     */
    private var time = RemindTime()
    private var content: String = ""

    override fun getLayoutId(): Int
        = R.layout.activity_edit_remind
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitleTv.text = intent.getStringExtra("title")
        remindId = intent.getIntExtra("id", -1)
        if (remindId < 0) {
            throw IllegalArgumentException("the id not supported")
        }
        val list = DataStore.getUserReminds().value
        // Falls back to a new reminder when none with this id is in the current list, so
        // editingRemind is always set before the views read it.
        editingRemind = RemindHelper.findRemind(list, remindId) ?: RemindHelper.createRemind(remindId)
        editingRemind.enable = true
        // Reads index 0 of getTimes, so the reminder must have at least one time; later saves
        // replace the list with just this one slot.
        time.hour = RemindHelper.getTimes(editingRemind)[0].hour
        time.min = RemindHelper.getTimes(editingRemind)[0].min
        time.day = RemindHelper.getTimes(editingRemind)[0].day
        findViewById<TextView>(R.id.tvRemindTime)!!.text = getString(R.string.text_notice_hh_mm, AppHelper.formatText("%02d", time.hour), AppHelper.formatText("%02d", time.min))
        val etRemindContent = findViewById<ClearableEditText>(R.id.etRemindContent)
        etRemindContent!!.setText(RemindHelper.buildContent(remindId, editingRemind.content))
        val content = etRemindContent.text
        if (!TextUtils.isEmpty(content)) {
            // Puts the cursor after the loaded text instead of at its start.
            etRemindContent.setSelection(etRemindContent.text!!.length)
        }

        // Each entry is its own index as text, so position n shows n: hours 0 to 23, minutes 0 to
        // 59, and the current hour and minute select directly.
        val hourArray = Array(24) { index -> "$index" }
        val minutesArray = Array(60) { index -> "$index" }
        val pvRemindTimePickView = findViewById<ExpandablePickerView>(R.id.pvRemindTimePickView)
        pvRemindTimePickView?.setPickerData(0, hourArray, time.hour)
        pvRemindTimePickView?.setPickerData(1, minutesArray, time.min)
        pvRemindTimePickView?.setOnSaveClickListener(saveClickListener)

        etRemindContent?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        etRemindContent?.setOnFocusChangeListener { v, hasFocus -> onContentFocusChanged(v, hasFocus) }
        bindClickListeners()
        // Persisting right away stores the forced enabled flag even if the user leaves without
        // editing anything.
        saveRemind()
    }

    override fun onPause() {
        super.onPause()
        // Content first: saveRemind stores editingRemind as it stands, so swapping these two calls
        // would persist the previous text.
        saveContent()
        saveRemind()
    }

    private fun onBlankClick(view: View) {
        onClick(view)
    }

    private fun onTimeContainerClick(view: View) {
        onClick(view)
    }

    private fun onContentContainerClick(view: View) {
        onClick(view)
    }

    private fun onTimePickerSave(view: View) {
        val pvRemindTimePickView = findViewById<ExpandablePickerView>(R.id.pvRemindTimePickView)
        // Reads the two picker columns in the order setPickerData filled them: column 0 is hours,
        // column 1 is minutes.
        time.hour = pvRemindTimePickView!!.getPickerSelected(0)
        time.min = pvRemindTimePickView.getPickerSelected(1)
        (context as Activity).runOnUiThread { updateTimeText() }
        saveRemind()
    }

    private fun onContentFocusChanged(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // 输入内容时收起时间选择器
            val pvRemindTimePickView = findViewById<ExpandablePickerView>(R.id.pvRemindTimePickView)
            if (pvRemindTimePickView!!.isExpanded) {
                pvRemindTimePickView.collapse()
            }
        }
    }

    private fun persistRemind(remind: UserRemind) {
        RemindsRepository.insertOrUpdate(remind)
    }

    private fun bindClickListeners() {
        findViewById<View>(R.id.viewBlank).setOnClickListener { onBlankClick(it) }
        findViewById<LinearLayout>(R.id.vgRemindTimeContainer).setOnClickListener { onTimeContainerClick(it) }
        findViewById<LinearLayout>(R.id.vgRemindContentContainer).setOnClickListener { onContentContainerClick(it) }
    }

    private fun saveRemind() {
        RemindHelper.setTimes(editingRemind, arrayListOf(time))
        // Saved to the repository on the IO scheduler, off the main thread.
        Observable.just(editingRemind).subscribeOn(Schedulers.io())
                .subscribe { persistRemind(it) }
    }

    private fun updateTimeText() {
        findViewById<TextView>(R.id.tvRemindTime)!!.text = getString(R.string.text_notice_hh_mm, AppHelper.formatText("%02d", time.hour), AppHelper.formatText("%02d", time.min))
    }

    private fun saveContent() {
        content = findViewById<ClearableEditText>(R.id.etRemindContent)!!.text.toString()
        if (TextUtils.isEmpty(content)) {
            // 内容为空时使用该提醒类型的默认文案
            when (remindId) {
                0 -> content = getString(R.string.text_notice_period_start)
                1 -> content = getString(R.string.text_notice_period_end)
                2 -> content = getString(R.string.text_notice_ovulation_start)
                3 -> content = getString(R.string.text_notice_ovulation_day)
                4 -> content = getString(R.string.text_notice_ovulation_end)
            }
        }
        // Ids outside 0 to 4 keep the empty text; the value only goes into the reminder here and
        // is stored by the next saveRemind.
        editingRemind.content = content
    }

    /**
     * Initialized when the activity object is constructed, so it already exists when onCreate
     * hands it to the picker.
     */
    private val saveClickListener = View.OnClickListener { onTimePickerSave(it) }

    /**
     * The time container toggles the picker; both it and the blank area take focus off the text
     * field and hide the keyboard. Any other id, including the content container, matches no
     * branch and does nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.vgRemindTimeContainer -> {
                findViewById<ExpandablePickerView>(R.id.pvRemindTimePickView)!!.apply {
                    if (isExpanded) collapse() else expand()
                }
                val etRemindContent = findViewById<ClearableEditText>(R.id.etRemindContent)
                etRemindContent!!.clearFocus()
                KeyboardUtils.hideKeyboard(this, etRemindContent)
            }
            R.id.viewBlank -> {
                val etRemindContent = findViewById<ClearableEditText>(R.id.etRemindContent)
                etRemindContent!!.clearFocus()
                KeyboardUtils.hideKeyboard(this, etRemindContent)
            }
        }
    }
}

/*
 * Hosts NotesEditFragment, giving it the launch intent's extras, and shows an ad on creation if
 * one is available. When launched with the notification extra, it shows the notification text in a
 * dialog, sets edit_item_id to 16 and makes today's record current before the fragment is added.
 * Leaving the screen posts the current record's date to DataStore, and also a position of -1 when
 * that date is positive.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.analytics.admobAdOrNull
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.ad.AdmobModule
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.fragment.NotesEditFragment
import co.melrenex.pinkbird.local.model.UserRecord
import com.afollestad.materialdialogs.MaterialDialog
import app.period.sync.DataStore
import app.period.sync.PeriodSyncManager
import app.util.AppHelper
import app.util.CalendarDateUtils
import app.util.PeriodRecordPolicy

class NotesEditActivity : BaseActivity() {

    /**
     * Holds the notification dialog currently shown; its dismiss listener sets it back to null.
     */
    private var dialog: MaterialDialog? = null

    private fun showNotification(title: String, body: String) {
        val builder = MaterialDialog.Builder(this)

        if (dialog != null) {
            dialog?.dismiss()
        }

        builder
            .content(body)
            .positiveColor(ContextCompat.getColor(context, R.color.primary))
            .positiveText(android.R.string.ok)
            .dismissListener {
                dialog = null
            }
            .onPositive { dialog, _ -> dialog.dismiss() }

        dialog = builder.build()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    fun updateTitle(record : UserRecord?) {
        // Only a positive date replaces the title; otherwise the toolbar text is left as it is.
        if (toolbarTitleTv != null && record != null && record.date > 0) {
            toolbarTitleTv.text =
                    CalendarDateUtils.formatTimestampDate(record.date)
        }
    }

    fun showDoneButton() {
        val doneView = findViewById<TextView>(R.id.tv_done)

        // Returns early when the button is already visible. A missing view is handled by the safe
        // call below.
        if (doneView != null && doneView.visibility == View.VISIBLE) {
            return
        }

        findViewById<TextView>(R.id.tv_done)?.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        super.onBackPressed()

        val record = PeriodSyncManager.currentRecord

        // A missing record posts 0, which also skips the position event below.
        val recordDate = if (record == null) 0L else AppHelper.toMillis(record.date)

        DataStore.recordDateEvent().postValue(recordDate)

        if (recordDate > 0) {
            DataStore.positionEvent().postValue(-1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        //opened from a notification
        if (intent.hasExtra("enter_from_notification")) {
            val title = intent.getStringExtra("enter_from_notification_title")
            val pushBody = intent.getStringExtra("enter_from_notification_body")


            if (title != null && title.isNotEmpty() && pushBody != null && pushBody.isNotEmpty()) {
                showNotification(title, pushBody)
            }


            // This is written into the intent before its extras are copied to the fragment below,
            // so the fragment sees 16.
            intent.putExtra("edit_item_id", 16)

            val record = PeriodRecordPolicy.getOrCreateRecord(App.TODAY)

            PeriodSyncManager.currentRecord = record
        }
        val ft = supportFragmentManager.beginTransaction()

        val notesEditFragment = NotesEditFragment()

        notesEditFragment.arguments = intent.extras

        // commitNow adds the fragment synchronously, before the done-button listener and the ad
        // below are set up.
        ft.add(R.id.fl_content, notesEditFragment).commitNow()

        findViewById<TextView>(R.id.tv_done)?.setOnClickListener {
            onBackPressed()
        }

        AdmobModule.admobAdOrNull?.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notes_edit
    }

    override fun onDestroy() {
        // The dialog is dismissed here so it is not left attached to a destroyed window.
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow takes the same path as Back, so it also posts the record
            // events.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}

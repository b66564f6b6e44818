/*
 * Edit screen for the drug-taking reminder, the one RemindHelper finds in DataStore's reminders,
 * or creates, for the argument 5. init forces that reminder enabled, hands the same object to
 * ReminderTimesAdapter for the time list, and saves it at once. onPause saves it again, so the
 * object shared with the adapter is written again each time the screen pauses. Each save runs
 * RemindsRepository.insertOrUpdate on an IO-scheduler thread.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.period.sync.DataStore
import app.remind.ReminderTimesAdapter
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.room.RemindsRepository
import io.reactivex.Observable
import app.remind.RemindHelper
import io.reactivex.schedulers.Schedulers

class DrugRemindEditActivity : BaseActivity()
{
    private lateinit var drugTakenRemind: UserRemind

    private fun saveRemind()
    {
        val content = drugTakenRemind.content
        // Non-null but blank content is replaced by the default take-drugs text; null content is
        // left as it is.
        if (content != null && content.isBlank())
        {
            drugTakenRemind.content = getString(R.string.remind_content_take_drugs)
        }
        Observable.just(drugTakenRemind)
            .subscribeOn(Schedulers.io())
            .subscribe {
                RemindsRepository.insertOrUpdate(it)
            }
    }

    private fun init()
    {
        toolbarTitleTv.text = intent.getStringExtra("title")
        var remind =
            RemindHelper.findRemind(DataStore.getReminds().value, 5)
        if (remind == null)
        {
            remind = RemindHelper.createRemind(5)
        }
        drugTakenRemind = remind
        // Set before the first save, so opening this screen stores the reminder as enabled.
        drugTakenRemind.enable = true
        val viewAdapter = ReminderTimesAdapter(context, drugTakenRemind)
        val viewManager = LinearLayoutManager(context)
        viewManager.isAutoMeasureEnabled = true
        findViewById<RecyclerView>(R.id.rvDrugTimes)?.setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvDrugTimes)?.layoutManager = viewManager
        findViewById<RecyclerView>(R.id.rvDrugTimes)?.adapter = viewAdapter
        saveRemind()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onPause()
    {
        super.onPause()
        saveRemind()
    }

    override fun getLayoutId(): Int
    {
        return getContentLayout()
    }

    fun getContentLayout(): Int
    {
        return R.layout.activity_drug_remind_edit
    }
}

/*
 * Drives a RecyclerView for editing one UserRemind: a header row picks how many times there are,
 * with one to five allowed, then one row per time, then a content row. The adapter keeps its own
 * remindTimes list, seeded from RemindHelper. Every picker save updates that list, writes it back
 * with RemindHelper.saveRemindTimes, and persists the whole remind through saveRemind on an io
 * thread. Content edits go straight into currEditingRemind.content. The Context must be an
 * Activity, because UI updates are posted with runOnUiThread after a cast.
 */
package app.remind

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.remind.RemindHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import app.util.AppHelper
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.local.model.RemindTime
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.room.RemindsRepository
import co.melrenex.pinkbird.view.ExpandablePickerView

class ReminderTimesAdapter(private val context: Context, private val currEditingRemind: UserRemind) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val remindTimes = mutableListOf<RemindTime>()
    private val TYPE_TIMES_COUNT = 0
    private val TYPE_ITEM = 1
    private val TYPE_CONTENT = 2

    /**
     * A null or empty result leaves remindTimes empty, which still gives two rows: the header and
     * the content row.
     */
    init {
        RemindHelper.getRemindTimes(currEditingRemind)?.let {
            if (it.isNotEmpty()) {
                remindTimes.addAll(it)
            }
        }
    }

    // The first row holds the count of times, the last row the content, the rest one time each.
    override fun getItemViewType(position: Int): Int {
        // With 3 times, itemCount is 5, so row 0 is the count, rows 1 to 3 are times and row 4 is
        // content.
        return if (position == 0) {
            TYPE_TIMES_COUNT
        } else if (position == itemCount - 1) {
            TYPE_CONTENT
        } else {
            TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DrugTimeViewHolder) {
            // The adapter position is the 1-based ordinal shown in the title, so row 1 is titled
            // as time 1.
            holder.titleView?.text =
                context.getString(
                    R.string.time_title,
                    position.toString()
                )
            // Row 0 is the count header, so row r shows remindTimes[r - 1].
            val index = position - 1
            // Formats the time zero-padded, e.g. hour 7 and min 5 become "07:05".
            holder.timeView?.text =
                "${AppHelper.formatText("%02d", remindTimes[index].hour)}:${
                    AppHelper.formatText(
                        "%02d",
                        remindTimes[index].min
                    )
                }"
            holder.layout?.setOnClickListener {
                toggleExpand(holder, it)
            }
            // Picker labels run from "0" to "23", so a picker index equals the hour value and can
            // be stored back unchanged in onSaveTime.
            val hours = Array(24) { index ->
                "$index"
            }

            val min = Array(60) { index ->
                "$index"
            }
            holder.picker?.let { picker ->
                picker.setOnSaveClickListener {
                    // index is captured at bind time and used as the remindTimes index when the
                    // save button is pressed.
                    onSaveTime(picker, this, index, holder, it)
                }
                picker.setPickerData(0, hours, remindTimes[index].hour)
                picker.setPickerData(1, min, remindTimes[index].min)
            }
        } else if (holder is ContentViewHolder) {
            holder.apply {
                // A null or empty content shows the take_drug string; otherwise the stored text is
                // passed through AppHelper.resolveText.
                var content = currEditingRemind.content ?: ""
                if (TextUtils.isEmpty(content)) {
                    content = context.getString(R.string.take_drug)
                } else {
                    content = AppHelper.resolveText(context, content)
                }
                contentEdit?.setText(content)
                contentEdit?.setSelection(content.length)
                contentEdit?.addTextChangedListener(object: TextWatcher{
                    override fun beforeTextChanged(
                        s: CharSequence, start: Int,
                        count: Int, after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence, start: Int,
                        before: Int, count: Int
                    ) {

                    }

                    // Each edit is written into currEditingRemind.content in memory; within this
                    // adapter it reaches the repository only through a later saveRemind.
                    override fun afterTextChanged(s: Editable) {
                        currEditingRemind.content = s.toString()
                    }
                })
            }
        } else if (holder is TotalTimesViewHolder) {
            holder.countView?.text = RemindHelper.getRemindTimes(currEditingRemind).size.toString()
            // Labels run from "1" to "5", so picker index i means i + 1 times; for example, 3
            // stored times preselect index 2.
            val numValues = Array(5) { index ->
                "${index + 1}"
            }
            holder.picker?.let {
                it.setPickerData(0, numValues, RemindHelper.getRemindTimes(currEditingRemind).size - 1)
                it.setOnSaveClickListener { view ->
                    onTimesCountChange(it, this, holder, view)
                }
            }
        }
    }

    /**
     * Resizes remindTimes to the picked count, persists it, and updates the header text; the
     * notify offsets add 1 because row 0 is the header.
     */
    private fun onTimesCountChange(
        picker: ExpandablePickerView, adapter: ReminderTimesAdapter,
        holder: TotalTimesViewHolder, view: View
    ) {
        val countValue = picker.getPickerSelected(0) + 1
        var size = adapter.remindTimes.size
        val oldSize = size
        // Growing from 2 to 4 appends two default RemindTime entries at list indexes 2 and 3, and
        // inserts rows 3 and 4.
        if (countValue > size) {
            val list = mutableListOf<RemindTime>()
            while (size < countValue) {
                adapter.remindTimes.add(size, RemindTime())
                size++
            }
            adapter.notifyItemRangeInserted(oldSize + 1, countValue - oldSize)
            list.addAll(adapter.remindTimes)
            RemindHelper.saveRemindTimes(adapter.currEditingRemind, list)
        } else if (countValue < size) {
            val list = mutableListOf<RemindTime>()
            (0 until countValue).forEach { i ->
                list.add(adapter.remindTimes[i])
            }

            adapter.remindTimes.clear()
            adapter.remindTimes.addAll(list)
            adapter.notifyItemRangeRemoved(countValue + 1, oldSize - countValue)
            RemindHelper.saveRemindTimes(adapter.currEditingRemind, list)
        }
        // When the count is unchanged, the list is left as is, but the remind is still saved and
        // the text is refreshed.
        adapter.saveRemind()

        (adapter.context as Activity).runOnUiThread {
            updateTimesCountText(holder, countValue)
        }
    }

    /**
     * The holder must be a TotalTimesViewHolder with a countView, or this throws.
     */
    private fun updateTimesCountText(holder: RecyclerView.ViewHolder, countValue: Int) {
        (holder as TotalTimesViewHolder).countView!!.text = countValue.toString()
    }

    /**
     * position is a remindTimes index, not an adapter position; hour and min are picker indexes,
     * which equal the values.
     */
    private fun onSaveTime(
        picker: ExpandablePickerView, adapter: ReminderTimesAdapter,
        position: Int, holder: RecyclerView.ViewHolder, view: View
    ) {
        val hour = picker.getPickerSelected(0)
        val min = picker.getPickerSelected(1)
        adapter.remindTimes[position].hour = hour
        adapter.remindTimes[position].min = min
        // The full list is saved after the change, then the row text is updated on the UI thread,
        // then the remind is persisted.
        RemindHelper.saveRemindTimes(adapter.currEditingRemind, adapter.remindTimes)
        (adapter.context as Activity).runOnUiThread {
            updateTimeText(holder, adapter, hour, min)
        }
        val remindTitle = adapter.context.getString(
            R.string.remind_time,
            AppHelper.formatText("%02d", hour),
            AppHelper.formatText("%02d", min)
        )
        adapter.saveRemind()
    }

    private fun updateTimeText(
        holder: RecyclerView.ViewHolder, adapter: ReminderTimesAdapter,
        hour: Int, min: Int
    ) {
        (holder as DrugTimeViewHolder).timeView!!.text = adapter.context.getString(
            R.string.remind_time,
            AppHelper.formatText("%02d", hour),
            AppHelper.formatText("%02d", min)
        )
    }

    /**
     * Flips the picker between expanded and collapsed; it does nothing when the row has no picker.
     */
    private fun toggleExpand(holder: RecyclerView.ViewHolder, view: View?) {
        (holder as DrugTimeViewHolder).picker?.let {
            if (it.isExpanded) {
                it.collapse()
            } else {
                it.expand()
            }
        }
    }

    class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentEdit: EditText? = itemView.findViewById(R.id.time_content_edit)
    }

    /**
     * Any view type other than content or count falls through to a time row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = if (viewType == TYPE_CONTENT) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_drug_content, parent, false)
            ContentViewHolder(view)
        } else if (viewType == TYPE_TIMES_COUNT) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_total_times, parent, false)
            TotalTimesViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_drug_time, parent, false)
            DrugTimeViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        // The 2 extra rows are the count header and the content row.
        return remindTimes.size + 2
    }

    /**
     * Views are looked up as nullable, so a layout without one of these ids leaves that field
     * null.
     */
    class DrugTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView? = itemView.findViewById(R.id.time_title)
        val timeView: TextView? = itemView.findViewById(R.id.time_text)
        val layout: LinearLayout? = itemView.findViewById(R.id.time_action)
        val picker: ExpandablePickerView? = itemView.findViewById(R.id.time_picker)
    }

    /**
     * A header click calls toggle, which uses picker!! and so requires time_count_picker in the
     * layout.
     */
    class TotalTimesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val countView: TextView? = itemView.findViewById(R.id.times_count)
        private val header: LinearLayout? = itemView.findViewById(R.id.times_header)
        val picker: ExpandablePickerView? = itemView.findViewById(R.id.time_count_picker)
        init {
            header?.setOnClickListener {
                toggle()
            }
        }

        fun toggle() {
            val picker = this.picker!!
            if (picker.isExpanded) {
                picker.collapse()
            } else {
                picker.expand()
            }
        }
    }

    /**
     * Each call schedules its own insertOrUpdate of the same remind object on the io scheduler and
     * returns before the write finishes.
     */
    private fun saveRemind() {
        Observable.just(currEditingRemind)
            .subscribeOn(Schedulers.io())
            .subscribe {
                RemindsRepository.insertOrUpdate(it)
            }
    }
}

/*
 * Shows the current record as a list of rows built from mEditItems. displayInfo keeps the rows
 * whose bit is set in the profile's editVisibility, fills each row's data through
 * mRowDataRetrievers keyed by row id, sorts the rows by the saved order and hands them to
 * NotesAdapter, which calls back into createViewHolder and bindItem. Row ids are single bits from
 * 1 to 1024, and weight and temperature share a group row whose data is its two child rows. Toggle
 * rows write the record and save it, while other rows make the record current and open their
 * editor.
 */
package co.melrenex.pinkbird.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.PageTracker
import app.defaults.BitEditor
import app.navigation.setCompoundDrawablesWithSize
import app.period.sync.AppRepositories
import app.period.sync.PeriodSyncManager
import app.util.BitMaskUtils
import app.util.NoteCacheUtil
import app.util.UiUtils
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.IconChoiceNoteActivity
import co.melrenex.pinkbird.activity.MoodsEditActivity
import co.melrenex.pinkbird.activity.SymptomsEditActivity
import co.melrenex.pinkbird.activity.TextNotesEditActivity
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.view.OnEditItemClickListener
import co.melrenex.pinkbird.view.model.BitEditItem
import com.prolificinteractive.materialcalendarview.CalendarDay
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Editor of the current day record (PeriodSyncManager.getCurrentRecord): one row per category.
 * Flow, sex and pill are toggled in place; moods, symptoms, notes, discharge, exercise and others
 * open their own editors. The "edit_item_id" argument scrolls to that row.
 */
open class NotesEditFragment : Fragment() {

    /**
     * One list row. viewType picks the layout: 2 toggles bits in place, 3 shows bits and opens an
     * editor, 5 is the text note, and menViewType() is the weight and temperature group. data
     * holds BitEditItems, a note string or child rows, and updateItemValues clears and refills it
     * in place.
     */
    class NotesItem(
        val id: Int,
        private val backgroundRes: Int,
        val nameRes: Int,
        val viewType: Int,
        private val data: ArrayList<Any>
    ) {
        fun getData(): ArrayList<Any> {
            return data
        }

        fun getBackgroundRes(): Int {
            return backgroundRes
        }
    }

    /**
     * Id of the row grouping weight (32) and temperature (64).
     */
    protected val mGroupId = 96
    /**
     * Every row the fragment knows, in built-in order; setEditItems appends to it.
     */
    protected val mEditItems: MutableList<NotesItem> = ArrayList()

    /**
     * Row id to the data a row shows for a record.
     */
    protected val mRowDataRetrievers = HashMap<Int, (UserRecord) -> List<Any>>()
    /**
     * The visible, sorted rows that NotesAdapter shows.
     */
    private val mDataList: MutableList<NotesItem> = ArrayList()
    /**
     * The record last given to displayInfo; until it is set, the adapter binds nothing.
     */
    private var mRecord: UserRecord? = null
    private val mAdapter = NotesAdapter()
    private var mRecyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys are the row ids. The group id has no entry, so its children are filled one by one
        // instead.
        mRowDataRetrievers[1] = { record: UserRecord -> BitMaskUtils.applySelection(record.mf, mfItems) }
        mRowDataRetrievers[2] = { record: UserRecord -> BitMaskUtils.applySelection(record.mood, MoodsEditActivity.bitItems) }
        mRowDataRetrievers[4] = { record: UserRecord -> BitMaskUtils.applySelection(record.symptom, SymptomsEditActivity.bitItems) }
        mRowDataRetrievers[8] = { record: UserRecord -> BitMaskUtils.applySelection(record.sex, sexItems) }
        // The single pill item is shared in the companion. Its selection is set from record.drug,
        // with null counting as not taken, and the same list is returned.
        mRowDataRetrievers[16] = { record: UserRecord -> drugItems.also { it[0].isSelected = record.drug ?: false } }
        // Formatted with one decimal and only for a positive value: 58.26 shows as "58.3", while 0
        // leaves the list empty and the row shows its name alone. The decimal separator follows
        // the default locale.
        mRowDataRetrievers[32] = { record: UserRecord -> if (record.weight > 0f) arrayListOf(String.format("%.1f", record.weight)) else ArrayList() }
        mRowDataRetrievers[64] = { record: UserRecord -> if (record.temp > 0f) arrayListOf(String.format("%.1f", record.temp)) else ArrayList() }
        // A null note still gives a one-element list; bindItem then finds no string and fetches
        // nothing.
        mRowDataRetrievers[128] = { record: UserRecord -> arrayListOf(record.note) }
        mRowDataRetrievers[256] = { record: UserRecord -> BitMaskUtils.applySelection(record.vd, BitEditor.vdItems) }
        mRowDataRetrievers[512] = { record: UserRecord -> BitMaskUtils.applySelection(record.exercise, BitEditor.exerciseItems) }
        mRowDataRetrievers[1024] = { record: UserRecord -> BitMaskUtils.applySelection(record.other, BitEditor.otherItems) }
        // setEditItems appends, so the list is emptied before the built-in rows go in.
        mEditItems.clear()
        // This order is also the fallback that buildOrderMap uses when nothing is saved.
        setEditItems(
            arrayListOf(
                NotesItem(1, R.drawable.ic_flow, R.string.text_menstrual_flow, 2, ArrayList()),
                NotesItem(8, R.drawable.ic_sex, R.string.text_sex, 2, ArrayList()),
                NotesItem(16, R.drawable.ic_medication, R.string.medication, 2, ArrayList()),
                NotesItem(2, R.drawable.ic_mood, R.string.mood_category, 3, ArrayList()),
                NotesItem(4, R.drawable.ic_symptoms, R.string.title_symptoms, 3, ArrayList()),
                NotesItem(256, R.drawable.ic_discharge, R.string.vaginal_discharge, 3, ArrayList()),
                NotesItem(512, R.drawable.ic_activity, R.string.physical_activity, 3, ArrayList()),
                NotesItem(1024, R.drawable.ic_others, R.string.others, 3, ArrayList()),
                NotesItem(128, R.drawable.ic_notes, R.string.notes, 5, ArrayList()),
                NotesItem(
                    mGroupId, 0, 0, menViewType(),
                    arrayListOf(
                        NotesItem(32, R.drawable.ic_weight_small, R.string.weight, menViewType(), ArrayList()),
                        NotesItem(64, R.drawable.ic_temp_small, R.string.temperature, menViewType(), ArrayList())
                    )
                )
            )
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvEditViews)
        mRecyclerView = recyclerView
        setupRecyclerLayout(recyclerView)
        recyclerView.adapter = mAdapter
        // The subclass hook starts before the first display.
        observeRecordChanges()
        // Missing arguments or a missing key give 0, which scrolls nowhere.
        val editItemId = arguments?.getInt("edit_item_id", 0) ?: 0
        val record = PeriodSyncManager.currentRecord
        // With no current record, the list stays empty and nothing is logged.
        if (record != null) {
            displayInfo(record, editItemId)
            PageTracker.logEditRecordsShow(activity, mDataList, AppRepositories.userProfile.value, editItemId)
        }
    }

    /**
     * The sub-editors change the current record, so it is shown again on return.
     */
    override fun onResume() {
        super.onResume()
        val record = PeriodSyncManager.currentRecord
        // Redisplays without scrolling. This also runs right after onViewCreated, so the first
        // show is built twice, the second time without a scroll target.
        if (record != null && view != null) {
            displayInfo(record, 0)
        }
    }

    override fun onDestroyView() {
        // Stops what observeRecordChanges started, before the view goes.
        stopObservingRecords()
        super.onDestroyView()
    }

    open fun layoutId(): Int {
        return R.layout.fragment_notes_edit
    }

    open fun setupRecyclerLayout(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    open fun observeRecordChanges() {
    }

    open fun stopObservingRecords() {
    }

    open fun onSelectionChanged() {
    }

    fun setEditItems(items: List<NotesItem>) {
        mEditItems.addAll(items)
    }

    fun menViewType(): Int {
        // 100 keeps the group's view type apart from 2, 3 and 5.
        return 100
    }

    /**
     * The items whose bit is set in bits, marked selected.
     */
    fun filterSelectedItems(bits: Int?, items: List<BitEditItem>): List<BitEditItem> {
        return BitMaskUtils.applySelection(bits, items).filter { it.isSelected }
    }

    /**
     * Shows the visible rows for the record; index is the id of the row to scroll to (0: none).
     */
    open fun displayInfo(record: UserRecord, index: Int) {
        mRecord = record
        val profile = AppRepositories.userProfile.value ?: UserProfile()
        // Visibility is checked on every display, so a change to the profile shows after the next
        // resume.
        val items = mEditItems.filter { isItemVisible(it, profile) }.toMutableList()
        bindRecordToItems(items, record)
        sortListByOrderMap(items)
        mDataList.clear()
        mDataList.addAll(items)
        mAdapter.notifyDataSetChanged()
        // Row ids start at 1, so index 0 matches nothing. A hidden row's id is not found either
        // and gives no scroll.
        val position = mDataList.indexOfFirst { it.id == index }
        if (index != 0 && position >= 0) {
            mRecyclerView?.scrollToPosition(position)
        }
    }

    /**
     * A row is shown when the profile's edit visibility has its bit (for the group row, either
     * child's bit).
     */
    open fun isItemVisible(it: NotesItem, currProfile: UserProfile): Boolean {
        val visibility = currProfile.editVisibility ?: 0
        // Infix and binds tighter than !=. With visibility 33 (1 + 32), the flow row shows (33 and
        // 1 = 1), the group row shows (33 and 96 = 32) and the sex row hides (33 and 8 = 0). A
        // null visibility hides all rows.
        return if (it.id == mGroupId) visibility and 96 != 0 else visibility and it.id != 0
    }

    open fun bindRecordToItems(items: MutableList<NotesItem>, record: UserRecord) {
        for (item in items) {
            updateItemValues(item, record)
        }
    }

    open fun updateItemValues(item: NotesItem, record: UserRecord) {
        // Rows without a retriever, such as the group, refresh each child row instead; any other
        // data in them is left alone.
        val retriever = mRowDataRetrievers[item.id]
        if (retriever != null) {
            // Refilled in place, so the same row and list objects stay in mDataList.
            item.getData().clear()
            item.getData().addAll(retriever(record))
        } else {
            for (child in item.getData()) {
                if (child is NotesItem) {
                    updateItemValues(child, record)
                }
            }
        }
    }

    /**
     * The order saved by the tracking options (the group row takes the first of weight and
     * temperature), else the built-in one.
     */
    open fun buildOrderMap(): HashMap<String, Int> {
        // Copied, so adding the group key below leaves the cached map alone. Keys are row ids as
        // strings.
        val map = HashMap(NoteCacheUtil.getAllTagMap())
        // With "32" at 7 and "64" at 9, the group sorts at 7. With neither, the group gets no
        // entry and sorts last.
        listOfNotNull(map["32"], map["64"]).minOrNull()?.let { map[mGroupId.toString()] = it }
        // The fallback applies only to an empty map and gives each row its index in mEditItems;
        // for example, the group gets 9.
        if (map.isEmpty()) mEditItems.forEachIndexed { i, item -> map[item.id.toString()] = i }
        return map
    }

    /**
     * Stable sort by buildOrderMap; ids missing from the map go last.
     */
    fun sortListByOrderMap(list: MutableList<NotesItem>) {
        val orderMap = buildOrderMap()
        // sortBy is stable, so rows with the same position, or with none, keep their filtered
        // order.
        list.sortBy { orderMap[it.id.toString()] ?: Int.MAX_VALUE }
    }

    open fun createViewHolder(container: ViewGroup?, viewType: Int): NotesViewHolder {
        val layout = when (viewType) {
            5 -> R.layout.calendar_notes_text_item
            menViewType() -> R.layout.notes_menses_item
            else -> R.layout.calendar_notes_bits_item
        }
        return NotesViewHolder(LayoutInflater.from(context).inflate(layout, container, false))
    }

    open fun bindItem(viewHolder: NotesViewHolder?, index: Int, dataList: MutableList<NotesItem>, record: UserRecord) {
        // An index past the end of the list binds nothing.
        val item = dataList.getOrNull(index) ?: return
        if (viewHolder == null) {
            return
        }
        val iconSize = UiUtils.getDimen(R.dimen.drawable_padding_small).toInt()
        when (item.viewType) {
            5 -> {
                viewHolder.timelineView?.setMarker(UiUtils.getDrawable(item.getBackgroundRes()))
                // The record holds a key; NoteCacheUtil resolves it to the text, maybe on another
                // thread.
                val note = item.getData().firstOrNull() as? String
                viewHolder.labelView?.text = getString(item.nameRes)
                if (!note.isNullOrBlank()) {
                    // The fetched text is posted to the label, so it is set on the UI thread
                    // whatever thread the callback runs on.
                    NoteCacheUtil.fetchNote(note) { text -> viewHolder.labelView?.post { viewHolder.labelView?.text = text } }
                }
            }
            menViewType() -> {
                val labels = listOf(viewHolder.labelView, viewHolder.tertiaryLabelView)
                // The two labels take the group's children in order, weight then temperature, and
                // getOrNull skips any child past the second.
                item.getData().filterIsInstance<NotesItem>().forEachIndexed { i, child ->
                    val value = child.getData().firstOrNull() as? String
                    labels.getOrNull(i)?.setCompoundDrawablesWithSize(child.getBackgroundRes(), dimenSize = iconSize)
                    // For example "Weight: 58.3", or the name alone when no value is stored.
                    labels.getOrNull(i)?.text = getString(child.nameRes) + if (value.isNullOrBlank()) "" else ": $value"
                    // Each child has its own bit, so with 32 set but not 64 only the weight label
                    // shows.
                    labels.getOrNull(i)?.visibility = if (isItemVisible(child, AppRepositories.userProfile.value ?: UserProfile())) View.VISIBLE else View.GONE
                }
            }
            else -> {
                viewHolder.timelineView?.setMarker(UiUtils.getDrawable(item.getBackgroundRes()))
                viewHolder.bitsView?.setDisplayStyle(10, R.layout.notes_bit_grid_item)
                viewHolder.bitsView?.displayData(item.getData().filterIsInstance<BitEditItem>())
                viewHolder.bitsView?.setOnItemClickListener(object : OnEditItemClickListener {
                    override fun onItemClick(viewData: BitEditItem) {
                        // Tapping a bit changes it in place on a toggle row and opens the editor
                        // on any other row.
                        if (item.viewType == 2) {
                            toggleItem(item, viewData, record)
                        } else {
                            openItemEditor(item.id, record)
                        }
                    }
                })
            }
        }
        // A row tap opens the editor except on toggle rows. The group row's id 96 has no editor,
        // so tapping it does nothing.
        viewHolder.itemView.setOnClickListener {
            if (item.viewType != 2) {
                openItemEditor(item.id, record)
            }
        }
    }

    /**
     * Flow and sex hold one choice (a second tap clears it); the pill row is a switch.
     */
    private fun toggleItem(item: NotesItem, viewData: BitEditItem, record: UserRecord) {
        // The new state is the opposite of the tapped item's current one.
        val selected = !viewData.isSelected
        when (item.id) {
            // One value is stored, replacing any other: tapping medium (8) with light (4) set
            // gives mf 8, and tapping 8 again gives 0.
            1 -> record.mf = if (selected) viewData.bitId else 0
            8 -> record.sex = if (selected) viewData.bitId else 0
            16 -> record.drug = selected
        }
        // The row's data is refreshed from the record before saving, and afterwards only that row
        // is redrawn.
        updateItemValues(item, record)
        saveRecord(record)
        onSelectionChanged()
        mAdapter.notifyItemChanged(mDataList.indexOf(item))
    }

    /**
     * Opens the editor of the row with this id for the record, which becomes the current record.
     */
    open fun openItemEditor(id: Int?, record: UserRecord) {
        // Ids with no editor (1, 8, 16, 96) return before the current record is touched.
        val target = when (id) {
            2 -> Intent(activity, MoodsEditActivity::class.java)
            4 -> Intent(activity, SymptomsEditActivity::class.java)
            128 -> Intent(activity, TextNotesEditActivity::class.java)
            256 -> Intent(activity, IconChoiceNoteActivity::class.java).putExtra("type", 1)
            512 -> Intent(activity, IconChoiceNoteActivity::class.java).putExtra("type", 2)
            1024 -> Intent(activity, IconChoiceNoteActivity::class.java).putExtra("type", 3)
            else -> null
        } ?: return
        // Set before starting, so the editor works on this record.
        PeriodSyncManager.currentRecord = record
        startActivity(target)
    }

    /**
     * Saved to the sync manager first, then stored through the repository off the main thread.
     */
    open fun saveRecord(data: UserRecord?) {
        if (data == null) {
            return
        }
        // The record is filed under its own date as a CalendarDay.
        PeriodSyncManager.saveRecord(CalendarDay.from(data.date), data)
        // The database write runs on an io thread and is not awaited.
        Observable.just(data).subscribeOn(Schedulers.io()).subscribe { RecordsRepository.insertOrUpdate(it) }
    }

    private inner class NotesAdapter : RecyclerView.Adapter<NotesViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            return mDataList[position].viewType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotesViewHolder {
            return this@NotesEditFragment.createViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: NotesViewHolder, position: Int) {
            val record = mRecord ?: return
            bindItem(holder, position, mDataList, record)
        }

        override fun getItemCount(): Int {
            return mDataList.size
        }
    }

    companion object {
        /**
         * Each bitId is the value stored in record.mf; for example, 8 means medium flow.
         */
        val mfItems: List<BitEditItem> = listOf(
            MoodsEditActivity.createBitItem(2, R.drawable.spotting, R.string.spotting),
            MoodsEditActivity.createBitItem(4, R.drawable.ic_flow, R.string.flow_light),
            MoodsEditActivity.createBitItem(8, R.drawable.ic_flow, R.string.flow_medium),
            MoodsEditActivity.createBitItem(16, R.drawable.ic_flow, R.string.flow_heavy)
        )
        /**
         * Sex choices use bits 8, 16 and 32, stored in record.sex.
         */
        val sexItems: List<BitEditItem> = listOf(
            MoodsEditActivity.createBitItem(8, R.drawable.ic_sex_none, R.string.sex_none),
            MoodsEditActivity.createBitItem(16, R.drawable.ic_sex_with_protection, R.string.sex_protected),
            MoodsEditActivity.createBitItem(32, R.drawable.ic_sex_unprotected, R.string.sex_unprotected)
        )
        /**
         * The pill row has one item; its state lives in record.drug as a boolean, not as a bit.
         */
        val drugItems: List<BitEditItem> = listOf(
            MoodsEditActivity.createBitItem(1, R.drawable.ic_medication, R.string.took_pill)
        )
    }
}

/*
 * Shows one day's record as a read-only list of the notes categories that have data, and opens
 * NotesEditActivity when the user taps a row, the empty area or the guide. onCreate registers a
 * data retriever for each category and the fixed list of rows. observeRecordChanges listens to
 * editItemIdEvent, and each id other than -1 loads PeriodSyncManager.currentRecord into
 * displayInfo, which switches between the list and the empty area. createViewHolder and bindItem
 * choose a layout and a binding for each view type. Before the editor is launched, mEditorOpened
 * and mLastCount are set; onResume compares them to decide whether the add-notes guide is
 * finished.
 */
package co.melrenex.pinkbird.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsLogger
import app.constants.RecordTypes
import app.defaults.BitEditor
import app.period.sync.AppRepositories
import app.period.sync.PeriodSyncManager
import app.util.AppHelper
import app.util.AppPrefs
import app.util.NoteCacheUtil
import app.util.UiUtils
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.MainActivity
import co.melrenex.pinkbird.activity.MoodsEditActivity
import co.melrenex.pinkbird.activity.NotesEditActivity
import co.melrenex.pinkbird.activity.SymptomsEditActivity
import co.melrenex.pinkbird.calculator.MensesDataProvider
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.view.DividerItemDecoration
import co.melrenex.pinkbird.view.OnEditItemClickListener
import co.melrenex.pinkbird.view.model.BitEditItem
import me.grantland.widget.AutofitTextView
import app.navigation.setCompoundDrawablesWithSize
import app.date.DateUtil

/**
 * Display-only view of the Notes category.
 */
class NotesDisplayFragment : NotesEditFragment() {

    /**
     * Whether the add-notes guide container stays visible. onViewCreated sets it from the
     * "key_has_click_add_notes_guide" preference, and onResume clears it once an editor visit has
     * changed records.
     */
    private var mGuideShown = false

    /**
     * Highlights the empty-state title only when the host is MainActivity and its guide is at step
     * 3. The title is looked up through requireView.
     */
    private fun showEmptyGuideIfNeeded(view: View) {
        if (activity !is MainActivity) {
            return
        }
        // A null step index becomes -1, so it can never match step 3.
        val guideStepIndex = AppHelper.unboxIntOr((activity as MainActivity).guideStepIndex, -1)
        if (guideStepIndex == 3) {
            (activity as MainActivity).highlightGuideView(
                requireView().findViewById(R.id.llEmptyEditTitle),
                guideStepIndex,
                null,
                false
            )
        }
    }

    /**
     * Set just before the editor starts and reset on every onResume, so onResume can tell that it
     * is returning from the editor.
     */
    private var mEditorOpened = false
    private val handler = Handler()

    /**
     * Starts NotesEditActivity with the item id under "edit_item_id" (0 when null) and a FromPage
     * label, marks that notes have been edited, and clears any MainActivity guide.
     */
    private fun openNotesEditor(id: Int?) {
        var pageSource = ""
        mEditorOpened = true
        // Saves the global record change counter so onResume can tell whether the editor saved
        // anything.
        mLastCount = MensesDataProvider.recordChangeCount
        // Only id 0 counts as a button entry; null or any other id is reported as an icon tap. For
        // example, onEmptyAreaClick passes 0 and gives "TabRecordsButton", while a tap on the
        // notes row passes 128 and gives "TabRecordsIcon".
        if (id == null || id != 0) {
            pageSource = "TabRecordsIcon"
        } else {
            pageSource = "TabRecordsButton"
        }
        var source = pageSource
        AnalyticsLogger.logEventWithParam(activity, "Page_EditRecords_Show", "FromPage", source)
        val bundle = Bundle()
        bundle.putInt("edit_item_id", id ?: 0)
        bundle.putString("FromPage", source)
        val intent = Intent(activity, NotesEditActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)

        // The flag is written only the first time; updateEmptyAddButton and displayInfo read it.
        if (!AppPrefs.getBoolean("key_has_edit_notes")) {
            AppPrefs.putBoolean("key_has_edit_notes", true)
        }
        if (activity is MainActivity) {
            (activity as MainActivity).clearGuide()
        }
    }

    /**
     * Handles values posted to editItemIdEvent, where null and -1 are ignored. Any other id
     * redraws the current record. Afterwards -1 is posted back, so the stored LiveData value
     * becomes -1 and a later observer does not act on the same id again.
     */
    private fun onRecordIdChanged(id: Int?) {
        if (AppHelper.unboxIntOr(id, -1) != -1) {
            onSelectionChanged()
            val record: UserRecord? = PeriodSyncManager.currentRecord
            if (record != null) {
                displayInfo(record, id!!)
            }
            AppRepositories.editItemIdEvent().postValue(-1)
        }
    }

    /**
     * Keeps only categories with content: once the base class has filled the rows, any row whose
     * data list is empty is removed. The date row is created in onCreate with a one-element list,
     * so it stays unless that data is replaced.
     */
    override fun bindRecordToItems(items: MutableList<NotesItem>, record: UserRecord) {
        super.bindRecordToItems(items, record)
        items.removeAll { item: NotesItem ->
            item.getData().isEmpty()
        }
    }

    /**
     * Sort ranks keyed by the id text, used by sortListByOrderMap when updateItemValues reorders
     * child items; a lower rank means an earlier position. For example, 8 has rank 3 and 2 has
     * rank 5, so a sex entry is placed before a mood entry. mGroupId, 32 and 64 share rank 1.
     */
    override fun buildOrderMap(): HashMap<String, Int> {
        val map = HashMap<String, Int>()
        val groupId = mGroupId.toString()
        map[groupId] = 1
        map["32"] = 1
        map["64"] = 1
        map["128"] = 2
        map["8"] = 3
        map["16"] = 4
        map["2"] = 5
        map["1"] = 6
        map["4"] = 7
        map["256"] = 8
        map["512"] = 9
        map["1024"] = 10
        map["0"] = 0
        map["5"] = 7
        return map

    }

    override fun layoutId(): Int {
        return R.layout.fragment_notes_display
    }

    /**
     * A plain vertical list, not reversed.
     */
    override fun setupRecyclerLayout(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * The display view has no selection to track, so this does nothing; onRecordIdChanged still
     * calls it before drawing.
     */
    override fun onSelectionChanged() {
    }

    /**
     * Observes with the fragment as lifecycle owner; stopObservingRecords removes the same
     * observer.
     */
    override fun observeRecordChanges() {
        AppRepositories.editItemIdEvent().observe(this) { id: Int? -> onRecordIdChanged(id) }
    }

    /**
     * Puts the add-record icon on the button only while the empty area is visible and notes have
     * never been edited. The view lookups are null-safe, so the call does nothing when the
     * fragment has no view.
     */
    fun updateEmptyAddButton() {
        val emptyArea = view?.findViewById<LinearLayout>(R.id.flNotesEmptyArea)
        if (emptyArea != null) {
            val addNoteBtn = view?.findViewById<ImageView>(R.id.givAddNoteBtn)
            if (addNoteBtn != null && emptyArea.visibility == View.VISIBLE
                && !AppPrefs.getBoolean("key_has_edit_notes")
            ) {
                addNoteBtn.setImageResource(R.drawable.ic_add_record)
            }
        }
    }

    /**
     * Highlights the title as guide step 3 without checking the activity's current step, unlike
     * showEmptyGuideIfNeeded.
     */
    fun showEmptyTitle() {
        if (activity is MainActivity) {
            (activity as MainActivity).highlightGuideView(
                requireView().findViewById(R.id.llEmptyEditTitle),
                3,
                null,
                false
            )
        }
    }

    /**
     * Binds a row by view type: 5 is note text, menViewType() is a pair of child items (weight and
     * temperature in onCreate), 200 is the record date, and any other type is a grid of bit items.
     * Any bound row also gets a click listener that opens the editor for its id, and the last row
     * has its timeline end lines recolored.
     */
    @SuppressLint("SwitchIntDef")
    override fun bindItem(
        viewHolder: NotesViewHolder?,
        index: Int,
        dataList: MutableList<NotesItem>,
        record: UserRecord
    ) {
        var needMarginBottom = false
        val notesItem: NotesItem?
        needMarginBottom = index == dataList.size - 1
        val itemList = dataList
        notesItem = if (index >= 0 && index <= itemList.size) itemList[index] else null
        if (notesItem != null && viewHolder != null) {
            if (notesItem.viewType == 5) {
                if (notesItem.getData().isNotEmpty()) {
                    // The first data element of a note row is the stored note string.
                    // NoteCacheUtil.fetchNote gives the readable text through a callback, and
                    // setTextAsync applies it.
                    val text: String = notesItem.getData().get(0) as String
                    if (!TextUtils.isEmpty(text)) {
                        NoteCacheUtil.fetchNote(text) { decryptedText ->
                            setTextAsync(viewHolder, decryptedText)
                        }
                    } else {
                        viewHolder.labelView?.setText("")
                    }
                }
            } else if (notesItem.viewType == menViewType()) {
                val firstChild: NotesItem = notesItem.getData().get(0) as NotesItem
                // Both labels start hidden and are shown only when their child has non-blank text,
                // so a reused holder does not keep text or visibility from an earlier row.
                viewHolder.labelView?.visibility = View.GONE
                viewHolder.labelView?.setCompoundDrawablesWithSize(
                    firstChild.getBackgroundRes(),
                    dimenSize = UiUtils.getDimen(R.dimen.drawable_padding_small).toInt()
                )
                if (firstChild.getData().isNotEmpty() &&
                    !(firstChild.getData()?.get(0) as String).isBlank()
                ) {
                    viewHolder.labelView?.setText(firstChild.getData()?.get(0) as String)
                    viewHolder.labelView?.visibility = View.VISIBLE
                }
                viewHolder.tertiaryLabelView?.visibility = View.GONE
                // The second child is optional; with a single child, only the first label can
                // appear.
                if (notesItem.getData().size > 1) {
                    val secondChild: NotesItem = notesItem.getData()[1] as NotesItem
                    viewHolder.tertiaryLabelView?.setCompoundDrawablesWithSize(
                        secondChild.getBackgroundRes(),
                        dimenSize = UiUtils.getDimen(R.dimen.drawable_padding_small).toInt()
                    )
                    if (secondChild.getData().isNotEmpty() &&
                        !(secondChild.getData()?.get(0) as String).isBlank()
                    ) {
                        viewHolder.tertiaryLabelView?.setText(secondChild.getData()?.get(0) as String)
                        viewHolder.tertiaryLabelView?.visibility = View.VISIBLE
                    }
                }
            } else if (notesItem.viewType == 200) {
                // Shows the record's date with the year. A tap on the secondary label opens the
                // editor with id 0, which counts as a button entry.
                viewHolder.labelView?.setText(
                    DateUtils.formatDateTime(
                        context,
                        DateUtil.recordTime(record),
                        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
                    )
                )
                viewHolder.secondaryLabelView?.setOnClickListener {
                    onCalendarRowClick(it)
                }
            } else {
                // Each bit row uses the marker drawable of its own category on the timeline.
                viewHolder.timelineView?.setMarker(UiUtils.getDrawable(notesItem.getBackgroundRes()))
                viewHolder.bitsView?.setDisplayStyle(1, R.layout.notes_bit_grid_item)
                val bitsView = viewHolder.bitsView
                // A divider is added only when none is present yet, because holders are bound
                // again and decorations would otherwise pile up on each bind.
                if (bitsView != null && (0 until bitsView.itemDecorationCount)
                        .none { bitsView.getItemDecorationAt(it) is DividerItemDecoration }
                ) {
                    bitsView.addItemDecoration(
                        DividerItemDecoration(
                            bitsView.context, R.drawable.bg_divider_notes_grid
                        )
                    )
                }
                // Only BitEditItem entries are shown in the grid. A tap on any of them opens the
                // editor for the whole row's id, not for the single item.
                val items = notesItem.getData().filterIsInstance<BitEditItem>()
                viewHolder.bitsView?.displayData(items)
                viewHolder.bitsView?.setOnItemClickListener(object : OnEditItemClickListener {
                    override fun onItemClick(viewData: BitEditItem) {
                        openItemEditor(notesItem.id, record)
                    }
                })
            }
            viewHolder.itemView.setOnClickListener {
                onRowClick(notesItem, record, it)
            }
            // Only the last row gets both end-line calls, using -1 with arguments 1 and 2.
            if (needMarginBottom) {
                viewHolder.timelineView?.setEndLineColor(-1, 1)
                viewHolder.timelineView?.setEndLineColor(-1, 2)
            }
        }
    }

    private fun onRowClick(item: NotesItem, record: UserRecord, view: View) {
        openItemEditor(item.id, record)
    }

    /**
     * View.post runs the update on the label's UI thread queue, whatever thread the fetchNote
     * callback arrives on.
     */
    private fun setTextAsync(viewHolder: NotesViewHolder, decryptedText: String?) {
        viewHolder.labelView?.post {
            setTextOnView(viewHolder, decryptedText)
        }
    }

    private fun setTextOnView(viewHolder: NotesViewHolder, text: String?) {
        viewHolder.labelView?.text = text
    }

    /**
     * Picks the layout from the same view types as bindItem (5, menViewType(), 200, else bits);
     * the two methods must stay in step, or a row gets bound to views it lacks.
     */
    override fun createViewHolder(container: ViewGroup?, viewType: Int): NotesViewHolder {
        val view =
            if (viewType == 5) {
                View.inflate(context, R.layout.calendar_notes_text_item, null)
            } else if (viewType == menViewType()) {
                View.inflate(
                    context,
                    R.layout.notes_menses_item,
                    null
                )
            }  else if (viewType == 200) {
                View.inflate(context, R.layout.notes_date_item, null)
            } else {
                View.inflate(context, R.layout.calendar_notes_bits_item, null)
            }
        return NotesViewHolder(view)
    }

    /**
     * Display mode shows every item, whatever the user profile.
     */
    override fun isItemVisible(it: NotesItem, currProfile: UserProfile): Boolean {
        return true
    }

    /**
     * The empty text, the empty area and the guide container all open the editor with id 0. The
     * guide container is visible only while the add-notes-guide preference is unset; INVISIBLE
     * keeps its space in the layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AutofitTextView>(R.id.tvNotesEmpty)
            .setOnClickListener { onEmptyTextClick(it) }
        requireView().findViewById<LinearLayout>(R.id.flNotesEmptyArea)
            .setOnClickListener { onEmptyAreaClick(it) }
        requireView().findViewById<LinearLayout>(R.id.llGuideContainer)
            .setOnClickListener { onGuideClick(it) }
        mGuideShown = !AppPrefs.getBoolean("key_has_click_add_notes_guide")
        if (mGuideShown) {
            requireView().findViewById<LinearLayout>(R.id.llGuideContainer)
                .visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llGuideContainer)
                .visibility = View.INVISIBLE
        }
        showEmptyGuideIfNeeded(view)
    }

    override fun onResume() {
        super.onResume()
        // Returning from the editor with changed records counts as having used the add-notes guide
        if (mEditorOpened
            && mLastCount != MensesDataProvider.recordChangeCount
            && !AppPrefs.getBoolean("key_has_click_add_notes_guide")
        ) {
            AppPrefs.putBoolean("key_has_click_add_notes_guide", true)
            mGuideShown = false
        }
        // Reset on every resume, so a later return from another screen is not taken as an editor
        // visit.
        mEditorOpened = false
        if (!mGuideShown) {
            requireView().findViewById<LinearLayout>(R.id.llGuideContainer)
                .visibility = View.INVISIBLE
        }
    }

    /**
     * record.isRecorded(false) decides the view. A recorded day shows the list and calls the base
     * class with index 0, whatever index was passed in. An empty day shows the empty area with the
     * add-record icon. In the first empty branch, sShowEmptyGuide is also cleared, so that branch
     * runs once per process until setShowEmptyGuide turns it back on.
     */
    override fun displayInfo(record: UserRecord, index: Int) {
        if (record.isRecorded(false)) {
            requireView().findViewById<LinearLayout>(R.id.flNotesEmptyArea).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvEditViews).visibility =
                View.VISIBLE
            super.displayInfo(record, 0)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvEditViews).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.flNotesEmptyArea).visibility =
                View.VISIBLE
            if (!AppHelper.isNewGuideEnabled() && !AppPrefs.getBoolean("key_has_edit_notes") && sShowEmptyGuide) {
                requireView().findViewById<ImageView>(R.id.givAddNoteBtn)
                    .setImageResource(R.drawable.ic_add_record)
                sShowEmptyGuide = false
            } else {
                requireView().findViewById<ImageView>(R.id.givAddNoteBtn)
                    .setImageResource(R.drawable.ic_add_record)
            }
        }
        // displayInfo runs again on each record change, after onResume, so the guide container is
        // hidden again here to stay in step with mGuideShown.
        if (!mGuideShown) {
            requireView().findViewById<LinearLayout>(R.id.llGuideContainer)
                .visibility = View.INVISIBLE
        }
    }

    /**
     * The calendar row, empty text, empty area and guide all pass 0, so they are logged as
     * "TabRecordsButton" and open the editor without a chosen item.
     */
    private fun onCalendarRowClick(v: View) {
        openNotesEditor(0)
    }

    private fun onEmptyTextClick(v: View) {
        openNotesEditor(0)
    }

    private fun onEmptyAreaClick(v: View) {
        openNotesEditor(0)
    }

    private fun onGuideClick(v: View) {
        openNotesEditor(0)
    }

    /**
     * Value of MensesDataProvider.recordChangeCount when the editor was last opened.
     */
    private var mLastCount = 0

    /**
     * Row taps log a second analytics event after the editor launch that openNotesEditor already
     * logs.
     */
    override fun openItemEditor(id: Int?, record: UserRecord) {
        openNotesEditor(id)
        AnalyticsLogger.logEventSimple(activity, "Page_TabCalendar_Click_LoggedItem")
    }

    /**
     * Once the base class has filled the item, its nested NotesItem children are sorted by
     * buildOrderMap ranks and written back. Only NotesItem entries are kept, and items with no
     * NotesItem children are left as they are.
     */
    override fun updateItemValues(item: NotesItem, record: UserRecord) {
        super.updateItemValues(item, record)
        val data: List<NotesItem> =
            item.getData().filterIsInstance(NotesItem::class.java)
        if (data.isNotEmpty()) {
            val list: MutableList<NotesItem> = data.toMutableList()
            sortListByOrderMap(list)
            item.getData().clear()
            item.getData().addAll(list)
        }
    }

    /**
     * Does nothing, since the display screen never writes records; edits happen in
     * NotesEditActivity.
     */
    override fun saveRecord(data: UserRecord?) {
    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Each retriever is keyed by category id and turns one record field into the selected
        // items from the matching item list, using filterSelectedItems.
        super.onCreate(savedInstanceState)
        mRowDataRetrievers[8] = { record: UserRecord -> filterSelectedItems(record.sex, sexItems) }
        mRowDataRetrievers[2] = { record: UserRecord -> filterSelectedItems(record.mood, MoodsEditActivity.bitItems) }
        mRowDataRetrievers[256] = { record: UserRecord -> filterSelectedItems(record.vd, BitEditor.vdItems) }
        mRowDataRetrievers[512] = { record: UserRecord -> filterSelectedItems(record.exercise, BitEditor.exerciseItems) }
        mRowDataRetrievers[1024] = { record: UserRecord -> filterSelectedItems(record.other, BitEditor.otherItems) }
        // Medication is a single flag: when drug is true, drugItems is returned with its first
        // item marked selected; false or null returns an empty list.
        mRowDataRetrievers[16] = { record: UserRecord ->
            if (record.drug == true) drugItems.also { it[0].isSelected = record.drug ?: false } else ArrayList()
        }
        // Replaces the row list with a fixed set: a date row, the weight/temperature group under
        // mGroupId, note text, sex, medication, mood, discharge, activity, others, and id 5 with
        // the notes view type.
        mEditItems.clear()
        setEditItems(
            arrayListOf(
                NotesItem(0, 0, 0, 200, arrayListOf("")),
                NotesItem(
                    mGroupId,
                    0,
                    0,
                    menViewType(),
                    arrayListOf(
                        NotesItem(
                            32,
                            R.drawable.ic_weight_small,
                            R.string.weight,
                            menViewType(),
                            ArrayList()
                        ),
                        NotesItem(
                            64,
                            R.drawable.ic_temp_small,
                            R.string.temperature,
                            menViewType(),
                            ArrayList()
                        )
                    )
                ),
                NotesItem(
                    128,
                    R.drawable.ic_notes,
                    R.string.notes,
                    5,
                    ArrayList()
                ),
                NotesItem(
                    8,
                    R.drawable.ic_sex,
                    R.string.text_sex,
                    2,
                    ArrayList()
                ),
                NotesItem(
                    16,
                    R.drawable.ic_medication,
                    R.string.medication,
                    2,
                    ArrayList()
                ),
                NotesItem(
                    2,
                    R.drawable.ic_mood,
                    R.string.mood_category,
                    3,
                    ArrayList()
                ),
                NotesItem(
                    256,
                    R.drawable.ic_discharge,
                    R.string.vaginal_discharge,
                    3,
                    ArrayList()
                ),
                NotesItem(
                    512,
                    R.drawable.ic_activity,
                    R.string.physical_activity,
                    3,
                    ArrayList()
                ),
                NotesItem(
                    1024,
                    R.drawable.ic_others,
                    R.string.others,
                    3,
                    ArrayList()
                ),
                NotesItem(
                    5,
                    R.drawable.ic_symptoms,
                    0,
                    RecordTypes.notesViewType(),
                    ArrayList()
                )
            )
        )
        // Row 5 merges two fields into one list: selections from record.mf come first, followed by
        // symptom selections.
        mRowDataRetrievers[5] = { record: UserRecord ->
            val list = filterSelectedItems(record.mf, mfItems).toMutableList()
            list.addAll(filterSelectedItems(record.symptom, SymptomsEditActivity.bitItems))
            list
        }
    }

    /**
     * Counterpart of observeRecordChanges; removes every observer this fragment added to
     * editItemIdEvent.
     */
    override fun stopObservingRecords() {
        AppRepositories.editItemIdEvent().removeObservers(this)
    }

    companion object {
        /**
         * Process-wide, shared by all instances. displayInfo clears it, and only
         * setShowEmptyGuide(true) turns it back on.
         */
        private var sShowEmptyGuide = true

        fun setShowEmptyGuide(show: Boolean) {
            sShowEmptyGuide = show
        }
    }
}

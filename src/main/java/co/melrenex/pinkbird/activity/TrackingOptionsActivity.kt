/*
 * Lets the user choose which tracking options are shown and in what order, using two lists:
 * options the current profile has switched on and those it has not. Tapping an item's icon moves
 * it to the other list, swiping an active item moves it to the inactive list, and dragging an
 * active item by its handle reorders it. Each adapter edits the same list object it was built
 * with. Its change notifications update the section titles and set pendingRefresh. On onStop, the
 * active ids are ORed into the profile's editVisibility, the profile is written on an io thread,
 * and the positions are saved.
 */
package co.melrenex.pinkbird.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.View.inflate
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.view.DividerItemDecoration
import app.util.AppPrefs
import app.util.NoteCacheUtil
import java.util.Collections
import io.reactivex.schedulers.Schedulers
import app.period.sync.AppRepositories
import io.reactivex.Observable
import co.melrenex.pinkbird.adapter.OnStartDragListener
import helper.ProfileRules

class TrackingOptionsActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener,
    OnStartDragListener {

    private lateinit var touchHelper: ItemTouchHelper
    private lateinit var currProfile: UserProfile

    /**
     * Each id is a distinct single bit, from 1 to 1024, so ORing any set of active ids loses none
     * of them. The order here is the order the inactive list starts in, not bit order, which is
     * why notes (128) comes last.
     */
    private val options = arrayListOf(
        createOption(R.drawable.ic_flow, R.string.text_menstrual_flow, 1),
        createOption(R.drawable.ic_mood, R.string.mood_category, 2),
        createOption(R.drawable.ic_symptoms, R.string.text_symptoms, 4),
        createOption(R.drawable.ic_sex, R.string.text_sex, 8),
        createOption(R.drawable.ic_medication, R.string.medication, 16),
        createOption(R.drawable.ic_weight, R.string.weight, 32),
        createOption(R.drawable.ic_temperature, R.string.temperature, 64),
        createOption(R.drawable.ic_discharge, R.string.vaginal_discharge, 256),
        createOption(R.drawable.ic_activity, R.string.physical_activity, 512),
        createOption(R.drawable.ic_others, R.string.others, 1024),
        createOption(R.drawable.ic_notes, R.string.notes, 128)
    )

    /**
     * Set to true by either adapter's onChanged and by onStartDrag. persistOptions reads it to
     * decide whether to reset syncStatus.
     */
    private var pendingRefresh = false

    override fun getLayoutId(): Int {
        return R.layout.activity_tracking_options
    }

    override fun getDefaultTitle(): CharSequence {
        return getString(R.string.tracking_options)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to a fresh UserProfile when the live data holds no value yet.
        currProfile = AppRepositories.DataStore.profileLiveData().value ?: UserProfile()

        val map = NoteCacheUtil.getAllTagMap()

        // Active options are ordered by the position stored under their id string. An id absent
        // from the map gets a null key, and sortedBy places null keys first. Example: with map
        // {"2":1, "1":2} and active ids 1 and 2, mood is listed before flow.
        val activeOptions =
            options.filter {
                option -> ProfileRules.hasOption(currProfile, option.id)
            }
                .sortedBy { map[it.id.toString()] }.toMutableList()

        // The inactive adapter needs this adapter in its constructor, so deactiveAdapter starts as
        // null and is filled in further down.
        val activeOptionListAdapter =
            ActiveOptionListAdapter(activeOptions, this@TrackingOptionsActivity, null)

        val activeRecyclerView = findViewById<RecyclerView>(R.id.rvActiveTrackingOptionsListView)
        activeRecyclerView.layoutManager = LinearLayoutManager(this@TrackingOptionsActivity)
        activeRecyclerView.addItemDecoration(
            DividerItemDecoration(
                this@TrackingOptionsActivity,
                R.drawable.bg_divider_list
            )
        )
        activeRecyclerView.adapter = activeOptionListAdapter

        // The observer below only reacts to later changes, so the title's starting visibility is
        // set here.
        if (activeOptionListAdapter.itemCount == 0) {
            findViewById<TextView>(R.id.tvActiveOptionsTitle).visibility = View.GONE
        }

        activeOptionListAdapter
            .registerAdapterDataObserver(
                object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        // activeOptions is the same list the adapter holds, so this sees removals made
                        // through moveItem, removeAt and addOption.
                        if (activeOptionListAdapter.activeOptions.isEmpty()) {
                            findViewById<TextView>(R.id.tvActiveOptionsTitle).visibility =
                                View.GONE
                        } else {
                            findViewById<TextView>(R.id.tvActiveOptionsTitle).visibility =
                                View.VISIBLE
                        }
                        pendingRefresh = true
                    }
                })

        // The complement of the active set, kept in declaration order and not sorted.
        val deactiveOptions =
            options.filter { option -> !ProfileRules.hasOption(currProfile, option.id) }
                .toMutableList()

        val deactiveOptionListAdapter =
            DeactiveOptionListAdapter(
                deactiveOptions,
                activeOptionListAdapter
            )

        val disabledRecyclerView =
            findViewById<RecyclerView>(R.id.rvDeactiveTrackingOptionsListView)
        disabledRecyclerView.layoutManager = LinearLayoutManager(this@TrackingOptionsActivity)
        disabledRecyclerView.addItemDecoration(
            DividerItemDecoration(
                this@TrackingOptionsActivity,
                R.drawable.bg_divider_list
            )
        )
        disabledRecyclerView.adapter = deactiveOptionListAdapter


        // Completes the two-way link. Before this, moveItem on the active adapter removes an
        // option without adding it to the other list.
        activeOptionListAdapter.deactiveAdapter = deactiveOptionListAdapter

        if (deactiveOptionListAdapter.itemCount == 0) {
            findViewById<TextView>(R.id.tvDeactiveOptionsTitle).visibility = View.GONE
        }

        deactiveOptionListAdapter
            .registerAdapterDataObserver(
                object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        if (deactiveOptionListAdapter.inactiveOptions.isEmpty()) {
                            findViewById<TextView>(R.id.tvDeactiveOptionsTitle).visibility =
                                View.GONE
                        } else {
                            findViewById<TextView>(R.id.tvDeactiveOptionsTitle).visibility =
                                View.VISIBLE
                        }
                        pendingRefresh = true
                    }
                })

        // Attached only to the active list, so only active items can be dragged or swiped.
        touchHelper =
            ItemTouchHelper(OptionItemTouchCallback(activeOptionListAdapter, deactiveOptionListAdapter))
        touchHelper.attachToRecyclerView(activeRecyclerView)
    }

    private fun persistOptions() {
        // Reads the adapter back from the view, so whatever the active list holds at stop time
        // becomes the new mask. Example: flow, mood and notes give 1 or 2 or 128 = 131, and an
        // empty list gives 0.
        val optionListAdapter = findViewById<RecyclerView>(R.id.rvActiveTrackingOptionsListView).adapter as OptionListAdapter

        // The ids of the active options together form the profile's edit visibility mask
        var newACOptions = 0
        optionListAdapter.options?.forEach {
            newACOptions = newACOptions or it.id
        }
        currProfile.editVisibility = newACOptions

        // The repository update runs on an io thread, so onStop does not wait for it.
        Observable.just(currProfile)
            .subscribeOn(Schedulers.io())
            .subscribe { ProfileRepository.update(currProfile) }

        // Stores each active id's 1-based position, in the same form that positionMap builds.
        AppPrefs.saveTagMap(optionListAdapter.positionMap)

        if (pendingRefresh) {
            AppRepositories.DataStore.syncStatus().setValue(0)
        }
    }

    /**
     * Runs on every stop, including when the app only moves to the background, not just when the
     * screen closes.
     */
    override fun onStop() {
        super.onStop()
        persistOptions()
    }

    private fun createOption(iconId: Int, nameId: Int, id: Int): OptionItemData {
        return OptionItemData(iconId, nameId, false, id)
    }

    /**
     * Acts only when the button carries an Int under R.id.optionId. Other tags are ignored.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val id = buttonView?.getTag(R.id.optionId)
        if (id is Int) {
            ProfileRules.setOption(currProfile, id, isChecked)
        }
    }


    /**
     * As a data class, it compares by value, so indexOf in onBindViewHolder finds an option by its
     * fields. isShow is always false for options built by createOption.
     */
    data class OptionItemData(
        val iconResId: Int,
        val textResId: Int,
        val isShow: Boolean,
        val id: Int,
    )


    /**
     * The views are looked up as nullable, and every use goes through ?. so a layout without one
     * of them still binds.
     */
    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView? = itemView.findViewById(R.id.ivIcon)
        val nameView: TextView? = itemView.findViewById(R.id.tvName)
        val handleView: ImageView? = itemView.findViewById(R.id.ivHandle)

        init {
            // Set here because the item is inflated with a null parent, so it carries no layout
            // params of its own.
            itemView.layoutParams =
                RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }
    }

    abstract class OptionListAdapter(
        val options: MutableList<OptionItemData>? = null,
        private val dragListener: OnStartDragListener? = null
    ) : RecyclerView.Adapter<OptionViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            return OptionViewHolder(inflate(parent?.context, R.layout.tracking_option_item, null))

        }

        /**
         * Implementations remove the option at position from this list and append it to the other
         * adapter's list.
         */
        abstract fun moveItem(position: Int)


        // Maps each option id to its 1-based position in the list
        val positionMap: HashMap<String, Int>
            get() {
                val map = HashMap<String, Int>()

                // A null list also ends with an empty map, because forEachIndexed is skipped.
                // Example: [mood, flow] gives {"2":1, "1":2}.
                if(options != null && options.isEmpty()) {
                    return map
                }
                options?.forEachIndexed { index, _ ->
                    map[options[index].id.toString()] = index + 1
                }

                return map
            }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            // Returns false so the touch is not consumed. Only ACTION_DOWN starts a drag, and the
            // inactive adapter has no drag listener.
            holder.handleView?.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    dragListener?.onStartDrag(holder)
                }

                false
            }


            val item = getOption(position)
            // The tag holds the item itself, not its position, so the click looks up the item's
            // current index. Positions can shift after swaps that only call notifyItemMoved and do
            // not rebind.
            holder.iconView?.setTag(R.id.optionId, item)
            holder.iconView?.setOnClickListener { v ->
                val opt = v.getTag(R.id.optionId)
                if (opt is OptionItemData) {
                    // indexOf returns -1 when the item is no longer in the list, and then no move
                    // is made.
                    val index = options?.indexOf(opt)
                    if (!options.isNullOrEmpty() && index != null && index >= 0) {
                        moveItem(index)
                    }
                }
            }

            item?.let {
                holder.nameView?.text = holder.nameView?.resources?.getString(item.textResId)
                holder.nameView?.setCompoundDrawablesWithIntrinsicBounds(
                    item.iconResId,
                    0,
                    0,
                    0
                )
                // Each subclass supplies its own icon: a remove icon for active rows and an add
                // icon for inactive rows.
                holder.iconView?.setImageResource(getIconResId())
            }

        }

        abstract fun getIconResId(): Int


        /**
         * Appends at the end. The full refresh fires onChanged on the observers registered in
         * onCreate.
         */
        fun addOption(option: OptionItemData) {
            options?.add(option)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
           return options?.size ?: 0
        }

        fun getOption(position: Int): OptionItemData? {
            return options?.getOrNull(position)
        }
    }

    class ActiveOptionListAdapter(
        optionsList: MutableList<OptionItemData>,
        dragListener: OnStartDragListener,
        deactiveAdapter: DeactiveOptionListAdapter?,
    ) : OptionListAdapter(optionsList, dragListener) {
        val activeOptions: MutableList<OptionItemData> = optionsList
        var deactiveAdapter = deactiveAdapter

        override fun getIconResId(): Int {
            return R.drawable.ic_option_remove
        }

        override fun moveItem(position: Int) {
            // The option is read before removeAt so it can still be handed to the inactive adapter
            // afterwards.
            val option = getOption(position)
            activeOptions.removeAt(position)

            notifyDataSetChanged()

            if(option != null) {
                deactiveAdapter?.addOption(option)
            }
        }


        fun removeAt(position: Int) {
            activeOptions.removeAt(position)
            notifyDataSetChanged()
        }

        /**
         * Called once for each neighbour the dragged item passes, so a long drag is a chain of
         * adjacent swaps. notifyItemMoved does not trigger onChanged, which is why onStartDrag
         * sets pendingRefresh itself.
         */
        fun swapOptions(fromPosition: Int, toPosition: Int): Boolean {
            Collections.swap(activeOptions, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
            return true
        }
    }

    class DeactiveOptionListAdapter(
        optionsList: MutableList<OptionItemData>,
        private val activeListAdapter: ActiveOptionListAdapter
    ) : OptionListAdapter(optionsList) {
        /**
         * The same list object as options, so changes made through either name show up in both.
         */
        val inactiveOptions = optionsList

        override fun getIconResId(): Int {
            return R.drawable.ic_add_option
        }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // Inactive rows cannot be dragged, so their handle is hidden after the shared bind.
            holder.handleView?.visibility = View.GONE
        }


        /**
         * Mirrors the active adapter: it removes the option here and appends it to the end of the
         * active list.
         */
        override fun moveItem(position: Int) {
            val option = getOption(position)
            inactiveOptions.removeAt(position)

            notifyDataSetChanged()

            if(option != null) {
                activeListAdapter.addOption(option)
            }
        }


    }

    class OptionItemTouchCallback(
        private val activeListAdapter: ActiveOptionListAdapter,
        private val deactiveOptionListAdapter: DeactiveOptionListAdapter,
    ) : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Vertical movement reorders items, and a swipe toward the start or end removes them.
            return makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                ItemTouchHelper.START or ItemTouchHelper.END
            )
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // A swipe in either direction moves the option to the end of the inactive list.
            val option = activeListAdapter.getOption(viewHolder.adapterPosition)
            activeListAdapter.removeAt(viewHolder.adapterPosition)

            if (option != null) {
                deactiveOptionListAdapter.addOption(option)
            }

        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            if (arrayOf(viewHolder, target).all { it != null }) {
                // Swaps at every step of the drag, so the list order always matches what is on
                // screen.
                activeListAdapter.swapOptions(viewHolder.adapterPosition, target.adapterPosition)
            }
            // Returning true tells ItemTouchHelper that the move was applied.
            return true
        }
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // A reorder made only by dragging never calls onChanged, so the change is marked here.
        touchHelper.startDrag(viewHolder)
        pendingRefresh = true
    }
}

/*
 * Shows a list of selectable BitEditItem entries as a RecyclerView and folds their selection state
 * into one integer of bit flags. Callers first pick a layout manager and item layout with
 * setDisplayStyle, then pass items to displayData, which builds an EditItemAdapter whose bind
 * lambda fills each row and installs its click handler. A click either opens the VIP page or goes
 * to the registered listener, and the row's selected look is refreshed on the next frame.
 * collectEditBitsInInteger and getDataList read the adapter's list, so displayData must have built
 * one first.
 */
package co.melrenex.pinkbird.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.VipActivity
import co.melrenex.pinkbird.view.model.BitEditItem
import app.util.ReviewPolicy
import app.util.UiUtils

class BitsEditView : RecyclerView {
    private lateinit var bitEditAdapter: EditItemAdapter
    private var displayStyle = 20
    /**
     * Zero means no item layout has been set; displayData then returns early and leaves any
     * earlier adapter in place.
     */
    private var editItemViewLayout = 0
    private var onItemClickListener: OnEditItemClickListener? = null
    /**
     * One flag for the whole view, not per item: when true, every row's click goes through the VIP
     * check.
     */
    private var needVip = false

    constructor(context: Context) : this(context, null)
    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : super(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int,
    ) : super(context, attrs, defStyle)

    /**
     * Any of the three views is null if the item layout lacks that id, so the bind code uses safe
     * calls on all of them.
     */
    inner class EditItemViewHolder(view: View) : ViewHolder(view) {
        var iconView: ImageView? = null
        var selectView: ImageView? = null
        var nameView: TextView?

        init {
            iconView = view.findViewById(R.id.iconImage)
            nameView = view.findViewById(R.id.names)
            selectView = view.findViewById(R.id.imageSelect)
        }
    }

    /**
     * Shows or removes the check image and sets the icon's selected state, so a state-list
     * drawable on the icon can switch with it.
     */
    private fun updateSelectStatus(item: BitEditItem, holder: EditItemViewHolder) {
        if (item.isSelected) {
            holder.selectView?.visibility = View.VISIBLE
            if (holder.iconView != null) {
                holder.iconView?.isSelected = true
            }
        } else {
            holder.selectView?.visibility = View.GONE
            if (holder.iconView != null) {
                holder.iconView?.isSelected = false
            }
        }
    }

    // Sets the bit of every selected item and clears the bit of every unselected one.
    fun collectEditBitsInInteger(): Int {
        // Starts from zero, so bits no item names stay clear. Items apply in list order, so when
        // two share a bit the later one decides it: selected 0b011 then unselected 0b010 gives
        // 0b001.
        var editBits = 0
        for (bitEditItem in bitEditAdapter.dataList) {
            if (bitEditItem.isSelected) {
                editBits = editBits or bitEditItem.bitId
            } else {
                editBits = editBits and bitEditItem.bitId.inv()
            }
        }
        return editBits
    }

    /**
     * Until this has run with a nonzero layout, bitEditAdapter is uninitialized and getDataList or
     * collectEditBitsInInteger throws.
     */
    fun displayData(dataList: List<BitEditItem>) {
        if (editItemViewLayout == 0) {
            return
        }
        val adapter = onCreateEditItemAdapter(dataList)
        bitEditAdapter = adapter
        this.adapter = adapter
    }

    fun setDisplayStyle(
        displayStyle: Int,
        editItemViewLayout: Int,
    ) {
        this.displayStyle = displayStyle
        this.editItemViewLayout = editItemViewLayout
        // 20 and any unknown value give a horizontal list, 10 a four-column grid and 1 a
        // two-column grid.
        layoutManager =
            when (displayStyle) {
                20 -> LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

                10 -> GridLayoutManager(context, 4)

                1 -> GridLayoutManager(context, 2)

                else -> LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            }
    }

    private fun onCreateEditItemAdapter(list: List<BitEditItem>): EditItemAdapter {
        return EditItemAdapter(list, editItemViewLayout, holder@ { editItem, holder ->
            updateSelectStatus(editItem, holder)
            holder.nameView?.text = context.getString(editItem.name)
            val padding =
                if (editItem.isAddPadding) {
                    // Padded items inset the icon by the px44 dimension on all four sides; the
                    // others get zero, which also clears padding left on a recycled row.
                    UiUtils.getDimen(R.dimen.px44).toInt()
                } else {
                    0
                }
            holder.iconView?.setPadding(padding, padding, padding, padding)
            holder.iconView?.setImageDrawable(editItem.iconDrawable)
            // A bgDrawableResId of 0 means none was given, so the shared item_background color is
            // used.
            holder.iconView?.setBackgroundResource(if (editItem.bgDrawableResId == 0) R.color.item_background else editItem.bgDrawableResId)
            // The item is stored on the row so the click handler reads whichever item the row was
            // last bound to.
            holder.itemView.setTag(R.id.id_recycle_item_common_body, editItem)
            holder.itemView.setOnClickListener {
                // Items that need VIP open the VIP page instead of toggling
                if (needVip && ReviewPolicy.canRequestReview()) {
                    VipActivity.launch(context, "PageEditRecords_Discharge")
                    return@setOnClickListener
                }
                if (onItemClickListener != null) {
                    onItemClickListener?.onItemClick(
                        it.getTag(R.id.id_recycle_item_common_body) as BitEditItem,
                    )
                }
                // Posted so the row repaints after the listener has run, showing any change it
                // made to the item's isSelected.
                post { updateSelectStatus(
                    it.getTag(R.id.id_recycle_item_common_body) as BitEditItem,
                    holder
                ) }
            }
            holder.itemView
        })
    }

    fun getDataList(): List<BitEditItem> {
        return bitEditAdapter.dataList
    }

    inner class EditItemAdapter(
        val dataList: List<BitEditItem>,
        private val viewItemLayout: Int,
        private val bindMethod: (item: BitEditItem, holder: EditItemViewHolder) -> View,
    ) :
        Adapter<EditItemViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): EditItemViewHolder {
            // Every row uses the one layout id given at construction; viewType is not used.
            val view = inflate(context, viewItemLayout, null)
            return EditItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(
            holder: EditItemViewHolder,
            position: Int,
        ) {
            if (position in 0..dataList.size) {
                val item = dataList[position]
                bindMethod.invoke(item, holder)
            }
        }

    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    fun setOnItemClickListener(listener: OnEditItemClickListener) {
        this.onItemClickListener = listener
    }

    fun setNeedVip(needVip: Boolean) {
        this.needVip = needVip
    }
}

package co.melrenex.pinkbird.activity

import android.os.Bundle
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.view.BitsEditView
import co.melrenex.pinkbird.view.OnEditItemClickListener
import co.melrenex.pinkbird.view.model.BitEditItem

/**
 * Grid editor of one bit-mask field of the current record (moods, symptoms). Each tap toggles an
 * item and hands the new mask to onBitsSelected, which saves it.
 */
abstract class BitsEditActivity : BaseActivity(), OnEditItemClickListener {

    /**
     * The mask being edited; starts from getInitialBits().
     */
    protected var selectedBits = 0

    /**
     * The items to show, each marked selected from selectedBits.
     */
    abstract val items: List<BitEditItem>

    /**
     * The record field this screen edits (the notes row id).
     */
    abstract val bitMask: Int

    abstract fun getInitialBits(): Int

    abstract fun onBitsSelected(selectedBits: Int)

    override fun getLayoutId(): Int {
        return R.layout.activity_bits_edit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the view is built, so items can mark their selection from it.
        selectedBits = getInitialBits()
        val bitsEditView = findViewById<BitsEditView>(R.id.rvEditListView)
        bitsEditView.setDisplayStyle(10, R.layout.notes_bit_grid_item)
        bitsEditView.displayData(items)
        bitsEditView.setOnItemClickListener(this)
    }

    override fun onItemClick(viewData: BitEditItem) {
        // The item's own flag changes first, and the mask is rebuilt from all items. The view's
        // items decide the mask, not the previous selectedBits.
        viewData.isSelected = !viewData.isSelected
        selectedBits = findViewById<BitsEditView>(R.id.rvEditListView).collectEditBitsInInteger()
        // Every tap saves at once; there is no confirm step.
        onBitsSelected(selectedBits)
    }
}

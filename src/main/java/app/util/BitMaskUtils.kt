/*
 * Converts between an Int bitmask and lists of BitEditItem, where each item carries its bit in
 * bitId and a selection flag. maskFromItems folds the flags into a mask. bitsToList splits a mask
 * into single-bit values, and applySelection uses those values to set each item's flag in place.
 */
package app.util

import co.melrenex.pinkbird.view.model.BitEditItem
import java.util.ArrayList

class BitMaskUtils {

    companion object {
        fun createBitItem(
            index: Int,
            resId: Int,
            bitId: Int,
            groupId: Int
        ): BitEditItem {
            return BitEditItem(
                index,
                bitId,
                groupId,
                UiUtils.getDrawable(resId), false, false
            )
        }

        /**
         * @param list items with their selection state
         * @return an integer contains bits which represents items
         */
        fun maskFromItems(list: List<BitEditItem>): Int {
            // Later items win, because an unselected item clears its bits even if an earlier item
            // set them; for example, items 1 and 4 selected with item 2 unselected give 5.
            var mask = 0
            for (item in list) {
                if (item.isSelected) {
                    mask = mask or item.bitId
                } else {
                    mask = mask and item.bitId.inv()
                }
            }
            return mask
        }

        fun bitsToList(mask: Int): ArrayList<Int> {
            val bits = ArrayList<Int>()
            // Bits are scanned from high to low, so mask 5 yields [4, 1], and bit 31 yields
            // Int.MIN_VALUE.
            for (i in 31 downTo 0) {
                val shift = 1 shl i
                if (mask and shift != 0) bits.add(shift)
            }
            return bits
        }

        fun applySelection(integer: Int?, items: List<BitEditItem>): List<BitEditItem> {
            val bitList = bitsToList(integer ?: 0)
            for (item in items) {
                item.isSelected = false
                // An item is selected only when its bitId equals one of those single-bit values,
                // so a multi-bit bitId never matches, and a null mask clears every item.
                if (bitList.contains(item.bitId)) {
                    item.isSelected = true
                }
            }
            return items
        }
    }
}

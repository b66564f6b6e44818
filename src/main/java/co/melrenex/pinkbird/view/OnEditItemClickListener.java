package co.melrenex.pinkbird.view;

import co.melrenex.pinkbird.view.model.BitEditItem;

/**
 * Called with the item whose row or chip was tapped in an edit list.
 */
public interface OnEditItemClickListener {
    void onItemClick(BitEditItem item);
}

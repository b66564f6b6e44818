package co.melrenex.pinkbird.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when the user starts dragging a list row, so the owner can hand it to its ItemTouchHelper.
 */
public interface OnStartDragListener {
    /**
     * viewHolder is the row the user has started to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}

/*
 * Shows one selectable note choice and reports taps on it. bind draws the item and stores it in
 * the row's tag under R.id.tag_ETI. The click handler reads the item back from that tag, passes it
 * to the listener and then redraws the check mark from the item's isSelected value. For the mark
 * to change on a tap, the listener must update that value before it returns.
 */
package co.melrenex.pinkbird.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.OnEditItemClickListener;
import co.melrenex.pinkbird.view.model.BitEditItem;

public class RecordNoteChoiceViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_edit_item_icon)
    ImageView ivEditItemIcon;
    @BindView(R.id.iv_selected)
    ImageView ivSelected;
    @BindView(R.id.tv_edit_item_name)
    TextView tvEditItemName;

    public RecordNoteChoiceViewHolder(View itemView, final OnEditItemClickListener itemClickListener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first bind the tag is empty, so taps are ignored.
                if (v.getTag(R.id.tag_ETI) instanceof BitEditItem) {
                    // With no listener, nothing happens at all, not even a redraw of the
                    // selection.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick((BitEditItem) v.getTag(R.id.tag_ETI));
                        updateSelection((BitEditItem) v.getTag(R.id.tag_ETI));
                    }
                }
            }
        });
    }

    private void updateSelection(BitEditItem editItem) {
        ivSelected.setVisibility(editItem.isSelected() ? View.VISIBLE : View.GONE);
        ivEditItemIcon.setSelected(editItem.isSelected());
    }

    public void bind(BitEditItem editItem) {
        updateSelection(editItem);
        tvEditItemName.setText(editItem.getName());
        ivEditItemIcon.setImageDrawable(editItem.getIconDrawable());
        // A resource id of 0 means the item has no background, and the current background is left
        // as it is, so a recycled row can keep the previous item's background.
        if (editItem.getBgDrawableResId() != 0) {
            ivEditItemIcon.setBackgroundResource(editItem.getBgDrawableResId());
        }
        // The tag is written last, so that the click handler always reads the item most recently
        // bound to this row.
        itemView.setTag(R.id.tag_ETI, editItem);
    }
}

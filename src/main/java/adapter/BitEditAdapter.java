/*
 * Shows a list of BitEditItem rows, each inflated from notes_bit_grid_item and filled with the
 * item's icon, background, name and selection marks. A tap goes to the OnEditItemClickListener,
 * and then the row's marks are redrawn from the same item. The adapter never changes the selected
 * flag itself, so selection lives only in the items.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.OnEditItemClickListener;
import co.melrenex.pinkbird.view.model.BitEditItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of bit items (icon, name, check mark); a tap hands the item to the listener and then redraws
 * its check mark.
 */
public class BitEditAdapter extends RecyclerView.Adapter<BitEditAdapter.BitViewHolder> {
    private final OnEditItemClickListener listener;
    /**
     * Starts empty so getItemCount works before setItems is first called.
     */
    private List<BitEditItem> items = new ArrayList<>();

    public BitEditAdapter(OnEditItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<BitEditItem> items) {
        // A null list becomes an empty one. A non-null list is held as given, so later changes to
        // it show only after another setItems or notify call.
        this.items = items == null ? new ArrayList<BitEditItem>() : items;
        // Every row is rebound, because the adapter does not know which items changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_bit_grid_item, parent, false);
        return new BitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BitViewHolder holder, int position) {
        final BitEditItem item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.iconView.setImageDrawable(item.getIconDrawable());
        // A background id of 0 means the item has none, so the shared item_background color is
        // used instead.
        holder.iconView.setBackgroundResource(item.getBgDrawableResId() == 0 ? R.color.item_background : item.getBgDrawableResId());
        holder.bindSelection(item);
        // The listener is set again on each bind, so a recycled holder's click always acts on the
        // item now bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
                // Only this row is redrawn, from the item's current flag. The check mark changes
                // only if the listener flipped that flag in place.
                holder.bindSelection(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class BitViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final ImageView selectView;
        final TextView nameView;

        BitViewHolder(View view) {
            super(view);
            // The views are looked up once per holder rather than on every bind.
            iconView = view.findViewById(R.id.iconImage);
            selectView = view.findViewById(R.id.imageSelect);
            nameView = view.findViewById(R.id.names);
        }

        void bindSelection(BitEditItem item) {
            // GONE rather than INVISIBLE, so an unselected row takes no space for the check mark.
            selectView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            // The selected state drives any state_selected drawable on the icon, so it matches the
            // check mark.
            iconView.setSelected(item.isSelected());
        }
    }
}

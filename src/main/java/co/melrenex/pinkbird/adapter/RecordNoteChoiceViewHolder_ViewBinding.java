/*
 * Binds RecordNoteChoiceViewHolder's icon, check mark and name views from the item view, failing
 * on a missing id or a mismatched view type. unbind drops the target and nulls those three fields.
 */
package co.melrenex.pinkbird.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import co.melrenex.pinkbird.R;

import butterknife.internal.Utils;

public class RecordNoteChoiceViewHolder_ViewBinding implements Unbinder {
    private RecordNoteChoiceViewHolder target;

    public RecordNoteChoiceViewHolder_ViewBinding(RecordNoteChoiceViewHolder target, View source) {
        this.target = target;

        target.ivEditItemIcon = Utils.findRequiredViewAsType(source, R.id.iv_edit_item_icon, "field 'ivEditItemIcon'", ImageView.class);
        target.ivSelected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'ivSelected'", ImageView.class);
        target.tvEditItemName = Utils.findRequiredViewAsType(source, R.id.tv_edit_item_name, "field 'tvEditItemName'", TextView.class);
    }

    @Override
    public void unbind() {
        RecordNoteChoiceViewHolder target = this.target;
        // A second unbind throws, because the target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.ivEditItemIcon = null;
        target.ivSelected = null;
        target.tvEditItemName = null;
    }
}

/*
 * Binds ExportItemViewHolder's six fields from the item view, failing if any id is missing or a
 * view has the wrong type. unbind releases them. A second unbind call throws, because the target
 * is cleared on the first call.
 */
package co.melrenex.pinkbird.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.ChartProgressView;

import butterknife.internal.Utils;

public class ExportItemViewHolder_ViewBinding implements Unbinder {
    private ExportItemViewHolder target;

    public ExportItemViewHolder_ViewBinding(ExportItemViewHolder target, View source) {
        this.target = target;

        target.tvPeriodLength = Utils.findRequiredViewAsType(source, R.id.tv_period_length, "field 'tvPeriodLength'", TextView.class);
        target.cp = Utils.findRequiredViewAsType(source, R.id.cp, "field 'cp'", ChartProgressView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvWarning = Utils.findRequiredViewAsType(source, R.id.tv_warning, "field 'tvWarning'", TextView.class);
        target.tvCycleLength = Utils.findRequiredViewAsType(source, R.id.tv_cycle_length, "field 'tvCycleLength'", TextView.class);
        // icWarning is declared as a plain View, so it is found without a type cast.
        target.icWarning = Utils.findRequiredView(source, R.id.ic_warning, "field 'icWarning'");
    }

    @Override
    public void unbind() {
        ExportItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The target is cleared before the fields, so a repeated unbind hits the
        // IllegalStateException above.
        this.target = null;

        target.tvPeriodLength = null;
        target.cp = null;
        target.tvTime = null;
        target.tvWarning = null;
        target.tvCycleLength = null;
        target.icWarning = null;
    }
}

/*
 * Connects ReportFragment to its inflated view: the constructor fills the six view fields and
 * routes record button clicks to onRecordBtnClicked, and unbind clears them. Unlike the empty
 * fragment's binding, the button is not stored in a field of the fragment; it is kept only here,
 * so its listener can be removed.
 */
package co.melrenex.pinkbird.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.DoubleStateView;
import co.melrenex.pinkbird.view.PeriodStateView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReportFragment_ViewBinding implements Unbinder {
    private ReportFragment target;

    private View recordBtnView;

    public ReportFragment_ViewBinding(final ReportFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has a different type, naming the
        // field in the message.
        target.periodStateView = Utils.findRequiredViewAsType(source, R.id.period_state_view, "field 'periodStateView'", PeriodStateView.class);
        target.predictPeriodStateView = Utils.findRequiredViewAsType(source, R.id.predict_period_state_view, "field 'predictPeriodStateView'", DoubleStateView.class);
        target.rvCycleLength = Utils.findRequiredViewAsType(source, R.id.rv_cycle_length, "field 'rvCycleLength'", RecyclerView.class);
        target.rvPeriodLength = Utils.findRequiredViewAsType(source, R.id.rv_period_length, "field 'rvPeriodLength'", RecyclerView.class);
        target.scrollView = Utils.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
        target.emptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
        view = Utils.findRequiredView(source, R.id.tv_record_btn, "method 'onRecordBtnClicked'");
        recordBtnView = view;
        // DebouncingOnClickListener drops further clicks that arrive before it re-enables, so a
        // quick double tap calls onRecordBtnClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRecordBtnClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ReportFragment target = this.target;
        // A null target means unbind already ran; a second call throws rather than clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.periodStateView = null;
        target.predictPeriodStateView = null;
        target.rvCycleLength = null;
        target.rvPeriodLength = null;
        target.scrollView = null;
        target.emptyLayout = null;

        recordBtnView.setOnClickListener(null);
        recordBtnView = null;
    }
}

/*
 * Connects ReportEmptyFragment to its inflated view: the constructor stores the record button in
 * tvRecordBtn and routes its clicks to onRecordBtnClicked, and unbind reverses both. Each binding
 * can be unbound once; a second call throws.
 */
package co.melrenex.pinkbird.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import co.melrenex.pinkbird.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReportEmptyFragment_ViewBinding implements Unbinder {
    private ReportEmptyFragment target;

    private View recordBtnView;

    public ReportEmptyFragment_ViewBinding(final ReportEmptyFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks tv_record_btn, using the description text in
        // its message.
        view = Utils.findRequiredView(source, R.id.tv_record_btn, "field 'tvRecordBtn' and method 'onRecordBtnClicked'");
        target.tvRecordBtn = Utils.castView(view, R.id.tv_record_btn, "field 'tvRecordBtn'", TextView.class);
        // Kept here so unbind can remove the click listener after the fragment's field is cleared.
        recordBtnView = view;
        // Clicks go through DebouncingOnClickListener, which forwards them to onRecordBtnClicked via
        // doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRecordBtnClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ReportEmptyFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvRecordBtn = null;

        recordBtnView.setOnClickListener(null);
        recordBtnView = null;
    }
}

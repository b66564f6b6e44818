/*
 * RadioGroup variant in which selecting the already-checked button clears the group's selection
 * instead of leaving it checked.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 *  make check selected radiobutton to uncheck
 * <br> see more in {@link RadioGroup}
 * */
public class UnCheckableRadioGroup extends RadioGroup {

    /**
     * Wrapper that forwards to the listener last passed to setOnCheckedChangeListener.
     */
    private OnCheckedChangeListener onCheckedChangeListenerWrappeer;

    public UnCheckableRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnCheckableRadioGroup(Context context) {
        super(context);
    }

    private void performCheckedChangeListener(int checkedId) {
        if (onCheckedChangeListenerWrappeer != null) {
            onCheckedChangeListenerWrappeer.onCheckedChanged(this, checkedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        View checkedView = findViewById(viewId);
        // Only RadioButton children are changed; an id that is missing or belongs to another view
        // type is ignored.
        if (checkedView != null && checkedView instanceof RadioButton) {
            ((RadioButton) checkedView).setChecked(checked);
        }
    }

    // check selected radiobutton to uncheck
    @Override
    public void check(int id) {
        // Checking the already-checked button clears the selection and reports View.NO_ID to the
        // listener instead of re-checking it.
        if (id != View.NO_ID && id == getCheckedRadioButtonId()) {
            // Clearing via the base check keeps the group's own state and listener notification in
            // line with a normal selection change.
            super.check(View.NO_ID);
        } else {
            super.check(id);
        }
    }


    @Override
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // The base class keeps the listener too, so it is notified by RadioGroup's own handling;
        // the wrapper is an extra holder for this class's private use.
        super.setOnCheckedChangeListener(listener);
        onCheckedChangeListenerWrappeer = new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) {
                    listener.onCheckedChanged(group, checkedId);
                }
            }
        };
    }
}

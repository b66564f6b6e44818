/*
 * Keeps a layout's views in step with a SexReportViewModel. Seven text views take their text from
 * the model's week-date list, two more show its date-range and month labels, and the back and next
 * buttons shift the week by one step either way. Setters and observable callbacks only set bits in
 * mDirtyFlags and ask for a rebind. executeBindings later takes and clears those bits under the
 * lock and refreshes just the views whose sources are dirty. Each observable read during binding
 * is registered in a numbered slot, so its later changes come back through onFieldChange to the
 * matching onChange method.
 */
package app.binding;

import co.melrenex.pinkbird.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import co.melrenex.pinkbird.fragment.SexReportViewModel;

import java.util.ArrayList;

import callback.ClickForwarder;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class SexReportBindingImpl extends SexReportBinding implements ClickForwarder.ClickCallback {

    /**
     * Maps each view resource id to its slot in the bindings array, which fills slots 12 to 25 by
     * id lookup. Slots 0 to 11 are left for mapBindings to fill from the root and the tagged
     * views, whose tags the constructor then clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.weekDayContainer, 12);
        sViewsWithIds.put(R.id.icon1, 13);
        sViewsWithIds.put(R.id.icon2, 14);
        sViewsWithIds.put(R.id.icon3, 15);
        sViewsWithIds.put(R.id.icon4, 16);
        sViewsWithIds.put(R.id.icon5, 17);
        sViewsWithIds.put(R.id.icon6, 18);
        sViewsWithIds.put(R.id.icon7, 19);
        sViewsWithIds.put(R.id.progressNoSex, 20);
        sViewsWithIds.put(R.id.tvProtected, 21);
        sViewsWithIds.put(R.id.progressProtected, 22);
        sViewsWithIds.put(R.id.tvUnProtected, 23);
        sViewsWithIds.put(R.id.progressUnProtected, 24);
        sViewsWithIds.put(R.id.rlTryFree, 25);
    }
    /**
     * The layout root from slot 0; it is kept only here, and the constructor touches nothing but
     * its tag.
     */
    private final RelativeLayout rootLayout;
    /**
     * Each ClickForwarder is given this callback and a source id, 2 here and 1 for
     * decreaseListener, matching the two cases handled in onClick. Both listeners are built once
     * and attached only during a full invalidation.
     */
    private final View.OnClickListener increaseListener;
    private final View.OnClickListener decreaseListener;

    /**
     * Pending-change bits: 0x1 week-date list, 0x2 date-range label, 0x4 month label, 0x8 view
     * model replaced, 0x10 full invalidation. Read and written only under synchronized(this). The
     * -1 start value (every bit set) is overwritten with 0x10 by invalidateAll at the end of
     * construction.
     */
    private long mDirtyFlags = -1L;

    public SexReportBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 26 is the size of the bindings array, slots 0 to 25. The null argument means this layout
        // declares no included layouts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 26, null, sViewsWithIds));
    }
    private SexReportBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // 3 is the number of observable registration slots, matching the three cases of
        // onFieldChange and the three updateRegistration calls in executeBindings.
        super(bindingComponent, root, 3
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[19]
            , (co.melrenex.pinkbird.view.PbProgressView) bindings[20]
            , (co.melrenex.pinkbird.view.PbProgressView) bindings[22]
            , (co.melrenex.pinkbird.view.PbProgressView) bindings[24]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[12]
            );
        this.backButton.setTag(null);
        this.nextButton.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        this.labelText.setTag(null);
        this.noteText.setTag(null);
        this.percentText.setTag(null);
        this.rangeText.setTag(null);
        this.similarityText.setTag(null);
        this.statusText.setTag(null);
        this.textView2.setTag(null);
        this.valueText.setTag(null);
        // Stores this binding on the root view, which is how the library later finds the binding
        // that belongs to that view.
        setRootTag(root);

        increaseListener = new ClickForwarder(this, 2);
        decreaseListener = new ClickForwarder(this, 1);
        // Bit 0x10 is part of all three masks in executeBindings, so the first pass reads every
        // model value and also attaches both click listeners.
        invalidateAll();
    }

    /**
     * An ObservableField reports a change to its value with field id 0. Any other id returns
     * false, so no rebind is requested. A true result marks the week-date list dirty with 0x1, and
     * the library then schedules a rebind.
     */
    private boolean onChangeOptions(ObservableField<ArrayList<String>> observable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    /**
     * Same rule as onChangeOptions. Bit 0x2 makes the next pass reload only the date-range label
     * into labelText.
     */
    private boolean onChangeHeader(ObservableField<String> observable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }
    /**
     * Same rule again. Bit 0x4 refreshes only the month label in titleText.
     */
    private boolean onChangeFooter(ObservableField<String> observable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        return true;
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 3 is the variable id of viewModel, the one its setter notifies.
        if (3 == variableId) {
            setViewModel((SexReportViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(SexReportViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Assigns rather than ORs: 0x10 alone already selects every branch of executeBindings, so any
     * other pending bits add nothing.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeOptions((ObservableField) object, fieldId);
            case 1 :
                return onChangeHeader((ObservableField) object, fieldId);
            case 2 :
                return onChangeFooter((ObservableField) object, fieldId);
        }
        return false;
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                SexReportViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.shiftWeek(callbackArg_0, -(1));
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                SexReportViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.shiftWeek(callbackArg_0, 1);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SexReportViewModel viewModel = this.viewModel;
        java.lang.String viewModelOptionsGet0 = null;
        java.lang.String viewModelOptionsGet1 = null;
        java.lang.String viewModelOptionsGet2 = null;
        java.lang.String viewModelOptionsGet3 = null;
        java.lang.String viewModelOptionsGet4 = null;
        java.lang.String viewModelOptionsGet5 = null;
        java.lang.String viewModelOptionsGet6 = null;
        java.lang.String viewModelDateRangeLabelGet = null;
        java.lang.String viewModelMonthLabelGet = null;

        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                ObservableField<ArrayList<String>> viewModelOptions = null;
                if (viewModel != null) {
                    // read viewModel.options
                    viewModelOptions = viewModel.getWeekDates();
                }
                // Registers the list's observable in slot 0 and replaces any earlier one. With a
                // null model it passes null, which leaves that slot with nothing to watch.
                updateRegistration(0, viewModelOptions);

                ArrayList<String> viewModelOptionsGet7 = null;
                if (viewModelOptions != null) {
                    // read viewModel.options.get()
                    viewModelOptionsGet7 = viewModelOptions.get();
                }

                // A non-null list must hold at least seven entries, because indexes 0 through 6
                // are read and a shorter list makes get throw IndexOutOfBoundsException. A null
                // model, field or list leaves all seven texts null.
                if (viewModelOptionsGet7 != null) {
                    viewModelOptionsGet2 = viewModelOptionsGet7.get(2);
                    viewModelOptionsGet3 = viewModelOptionsGet7.get(3);
                    viewModelOptionsGet0 = viewModelOptionsGet7.get(0);
                    viewModelOptionsGet1 = viewModelOptionsGet7.get(1);
                    viewModelOptionsGet4 = viewModelOptionsGet7.get(4);
                    viewModelOptionsGet6 = viewModelOptionsGet7.get(6);
                    viewModelOptionsGet5 = viewModelOptionsGet7.get(5);
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                ObservableField<String> viewModelDateRangeLabel = null;
                if (viewModel != null) {
                    // read viewModel.dateRangeLabel
                    viewModelDateRangeLabel = viewModel.getDateRangeLabel();
                }
                // Slot 1 pairs with case 1 of onFieldChange, so later label changes reach
                // onChangeHeader.
                updateRegistration(1, viewModelDateRangeLabel);

                if (viewModelDateRangeLabel != null) {
                    // read viewModel.dateRangeLabel.get()
                    viewModelDateRangeLabelGet = viewModelDateRangeLabel.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                ObservableField<String> viewModelMonthLabel = null;
                if (viewModel != null) {
                    // read viewModel.monthLabel
                    viewModelMonthLabel = viewModel.getMonthLabel();
                }
                // Slot 2 pairs with case 2 of onFieldChange, so later label changes reach
                // onChangeFooter.
                updateRegistration(2, viewModelMonthLabel);

                if (viewModelMonthLabel != null) {
                    // read viewModel.monthLabel.get()
                    viewModelMonthLabelGet = viewModelMonthLabel.get();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x10L) != 0) {
            // Runs only on a full invalidation such as the constructor's. The back button gets the
            // -1 listener and the next button the +1 listener, and later passes leave them
            // attached.
            this.backButton.setOnClickListener(decreaseListener);
            this.nextButton.setOnClickListener(increaseListener);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.titleText, viewModelMonthLabelGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.labelText, viewModelDateRangeLabelGet);
        }
        // List position n feeds the n-th view here, from noteText for position 0 to valueText for
        // position 6.
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.noteText, viewModelOptionsGet0);
            TextViewBindingAdapter.setText(this.percentText, viewModelOptionsGet1);
            TextViewBindingAdapter.setText(this.rangeText, viewModelOptionsGet2);
            TextViewBindingAdapter.setText(this.similarityText, viewModelOptionsGet3);
            TextViewBindingAdapter.setText(this.statusText, viewModelOptionsGet4);
            TextViewBindingAdapter.setText(this.textView2, viewModelOptionsGet5);
            TextViewBindingAdapter.setText(this.valueText, viewModelOptionsGet6);
        }
    }
}

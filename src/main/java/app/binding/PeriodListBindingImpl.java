/*
 * Binds a LaunchLogViewModel to the period list layout. An observable int, read through
 * getMoodSelection, sets the visibility of the side icons, the value text's string and visibility,
 * and the title gravity. An observable string from getDateLabel sets the title text, and three
 * model methods are wired as click handlers. A new model, a full invalidate or a change in either
 * observable sets bits in mDirtyFlags and requests a rebind. executeBindings then recomputes only
 * the masked parts and re-registers the observables in slots 0 and 1. The three listener classes
 * are created once and rebound to each new model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.defaults.LaunchLogViewModel;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.PeriodCheckView;

public class PeriodListBindingImpl extends PeriodListBinding {

    // listeners
    @Nullable
    private EditClickListener editListener;
    @Nullable
    private RemoveClickListener removeListener;
    @Nullable
    private ResetClickListener resetListener;

    /**
     * Maps view ids to slots 8 to 13 of the array that mapBindings fills; slots 0 to 7 are not in
     * this table.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recycler_view, 8);
        sViewsWithIds.put(R.id.header_layout, 9);
        sViewsWithIds.put(R.id.hint_text, 10);
        sViewsWithIds.put(R.id.summary_text, 11);
        sViewsWithIds.put(R.id.tip_text, 12);
        sViewsWithIds.put(R.id.period_view, 13);
    }

    // views
    @NonNull
    private final TextView valueText;
    @NonNull
    private final TextView editButton;
    /**
     * Pending work under synchronized(this). Bit 0x1 means moodSelection changed, 0x2 means the
     * label changed, 0x4 means a new model and 0x8 means a full invalidate. It starts at -1 so
     * that the first pass does everything.
     */
    private long mDirtyFlags = -1L;

    public PeriodListBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    /**
     * Reached through onFieldChange for slot 0, the moodSelection observable. fieldId 0 marks 0x1
     * and returns true so the base class rebinds; any other fieldId is ignored.
     */
    private boolean onCountChanged(ObservableInt moodSelection, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reached for slot 1, the date label observable; it marks 0x2 on fieldId 0.
     */
    private boolean onLabelChanged(ObservableField<String> dateLabel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 2 is the variable id of viewModel, the one its setter notifies.
        if (2 == variableId) {
            setViewModel((LaunchLogViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable LaunchLogViewModel ViewModel) {
        // Bit 0x4 lies in every mask that executeBindings tests (0xc, 0xd and 0xe), so a new model
        // redoes the listeners, both observable reads and all view writes.
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x8 also lies in all three masks, so assigning it alone forces a full pass.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and cleared under the lock, so changes made during the pass start
        // another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int value_textVisibility = 0;
        String viewModelGetDateLabelGet = null;
        int title_textGravity = 0;
        int right_iconVisibility = 0;
        int left_iconVisibility = 0;
        boolean viewModelMoodSelectionInt0 = false;
        EditClickListener viewModelOnCancelClickViewModelViewAndroidViewViewOnClickListener = null;
        boolean viewModelMoodSelectionInt0Int1ViewModelMoodSelectionInt = false;
        int viewModelMoodSelectionInt = 0;
        RemoveClickListener viewModelOnCloseClickViewModelViewAndroidViewViewOnClickListener = null;
        LaunchLogViewModel viewModel = this.viewModel;
        boolean viewModelMoodSelectionInt0Int0 = false;
        String right_valueTextGetResourcesGetString = null;
        ResetClickListener viewModelOnMoreClickViewModelViewAndroidViewViewOnClickListener = null;
        ObservableInt moodSelection = null;
        boolean viewModelMoodSelectionInt1 = false;
        ObservableField<String> label = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xc is 0x4|0x8. Listeners are rebound only for a new model or a full invalidate,
            // never for an observable change. If the model is null, the listener locals stay null,
            // and writing null clears the click handlers.
            if ((dirtyFlags & 0xcL) != 0 && viewModel != null) {
                // read viewModel::onCancelClick
                viewModelOnCancelClickViewModelViewAndroidViewViewOnClickListener = ((editListener == null)
                        ? (editListener = new EditClickListener()) : editListener).bind(viewModel);
                // read viewModel::onCloseClick
                viewModelOnCloseClickViewModelViewAndroidViewViewOnClickListener = ((removeListener == null)
                        ? (removeListener = new RemoveClickListener()) : removeListener).bind(viewModel);
                // read viewModel::onMoreClick
                viewModelOnMoreClickViewModelViewAndroidViewViewOnClickListener = ((resetListener == null)
                        ? (resetListener = new ResetClickListener()) : resetListener).bind(viewModel);
            }
            // 0xd is 0x1|0x4|0x8. With a null model or a null observable, the value stays 0 and is
            // treated as a real 0, not skipped.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read moodSelection
                        moodSelection = viewModel.getMoodSelection();
                    }
                // Registering slot 0 again moves the listener to the current model's
                // moodSelection; a null unregisters it.
                updateRegistration(0, moodSelection);


                if (moodSelection != null) {
                    // read moodSelection.get()
                    viewModelMoodSelectionInt = moodSelection.get();
                }


                // read moodSelection.get() < 0
                viewModelMoodSelectionInt0Int0 = (viewModelMoodSelectionInt) < (0);
                // read moodSelection.get() > -2
                viewModelMoodSelectionInt0 = (viewModelMoodSelectionInt) > (-2);
                // read moodSelection.get() == 0
                viewModelMoodSelectionInt0Int1ViewModelMoodSelectionInt = (viewModelMoodSelectionInt) == (0);
                // read moodSelection.get() >= -1
                viewModelMoodSelectionInt1 = (viewModelMoodSelectionInt) >= (-1);
                if ((dirtyFlags & 0xdL) != 0) {
                    dirtyFlags |= viewModelMoodSelectionInt0Int0 ? 0x20L : 0x10L;
                }
                if ((dirtyFlags & 0xdL) != 0) {
                    dirtyFlags |= viewModelMoodSelectionInt0 ? 0x2000L : 0x1000L;
                }
                if ((dirtyFlags & 0xdL) != 0) {
                    dirtyFlags |= viewModelMoodSelectionInt0Int1ViewModelMoodSelectionInt
                            ? 0x800L
                            : 0x400L;
                }
                if ((dirtyFlags & 0xdL) != 0) {
                    dirtyFlags |= viewModelMoodSelectionInt1 ? 0x80L | 0x200L : 0x40L | 0x100L;
                }


                // read viewModel.moodSelection.get() < 0 ? View.VISIBLE : View.INVISIBLE
                left_iconVisibility = ((viewModelMoodSelectionInt0Int0)) ? (View
                        .VISIBLE) : (View.INVISIBLE);
                // read viewModel.moodSelection.get() > -2 ? View.VISIBLE : View.INVISIBLE
                right_iconVisibility = ((viewModelMoodSelectionInt0)) ? (View.VISIBLE) : (View
                        .INVISIBLE);
                // pick the text by whether viewModel.moodSelection.get() == 0
                right_valueTextGetResourcesGetString = ((viewModelMoodSelectionInt0Int1ViewModelMoodSelectionInt))
                        ? (valueText.getResources().getString(R.string.text_today))
                        : (valueText.getResources().getString(R.string.yesterday));
                // read viewModel.moodSelection.get() >= -1 ? Gravity.TOP : Gravity.CENTER
                title_textGravity = ((viewModelMoodSelectionInt1)) ? (Gravity.TOP) : (Gravity
                        .CENTER);
                // read viewModel.moodSelection.get() >= -1 ? View.VISIBLE : View.GONE
                value_textVisibility = ((viewModelMoodSelectionInt1)) ? (View.VISIBLE) : (View.GONE);
            }
            // 0xe is 0x2|0x4|0x8. A null model or a null label leaves the text null, which
            // TextViewBindingAdapter.setText passes on to titleText.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read label
                        label = viewModel.getDateLabel();
                    }
                updateRegistration(1, label);


                if (label != null) {
                    // read label.get()
                    viewModelGetDateLabelGet = label.get();
                }
            }

        }
        // The mood-driven writes happen only when the 0xd branch ran, so a label-only change (0x2)
        // leaves the icons and gravity as they were.
        if ((dirtyFlags & 0xdL) != 0) {
            this.leftIcon.setVisibility(left_iconVisibility);
            this.rightIcon.setVisibility(right_iconVisibility);
            TextViewBindingAdapter.setText(this.valueText, right_valueTextGetResourcesGetString);
            this.valueText.setVisibility(value_textVisibility);
            this.titleText.setGravity(title_textGravity);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // editButton calls onCancelClick, dateText calls onMoreClick and hintText calls
            // onCloseClick, each through the listener that was bound above.
            this.editButton.setOnClickListener(viewModelOnCancelClickViewModelViewAndroidViewViewOnClickListener);
            this.dateText.setOnClickListener(viewModelOnMoreClickViewModelViewAndroidViewViewOnClickListener);
            this.hintText.setOnClickListener(viewModelOnCloseClickViewModelViewAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // titleText receives both its gravity from the mood value and its text from the label,
            // under separate masks.
            TextViewBindingAdapter.setText(this.titleText, viewModelGetDateLabelGet);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for moodSelection as an
        // ObservableInt and 1 for the label as an ObservableField.
        switch (localFieldId) {
            case 0:
                return onCountChanged((ObservableInt) variable, fieldId);
            case 1:
                return onLabelChanged((ObservableField) variable, fieldId);
        }
        return false;
    }

    private PeriodListBindingImpl(@NonNull DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are cast from the mapped slots in the base constructor's parameter order. The
        // 2 is the number of observable slots in use. A slot holding a view of another type fails
        // here with ClassCastException.
        super(bindingComponent, root, 2
                , (ImageView) bindings[4]
                , (ImageView) bindings[3]
                , (RelativeLayout) bindings[0]
                , (PeriodCheckView) bindings[13]
                , (RecyclerView) bindings[8]
                , (LinearLayout) bindings[9]
                , (RelativeLayout) bindings[11]
                , (TextView) bindings[2]
                , (TextView) bindings[7]
                , (TextView) bindings[5]
                , (TextView) bindings[12]
                , (TextView) bindings[10]
        );
        // Clearing the tags on the tag-mapped views leaves their tag free. setRootTag links the
        // root to this binding, and invalidateAll schedules the first full pass.
        this.leftIcon.setTag(null);
        this.rightIcon.setTag(null);
        this.headerLayout.setTag(null);
        this.valueText = (TextView) bindings[1];
        this.valueText.setTag(null);
        this.editButton = (TextView) bindings[6];
        this.editButton.setTag(null);
        this.titleText.setTag(null);
        this.dateText.setTag(null);
        this.hintText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Forwards a click to the bound model's onCancelClick.
     */
    public static class EditClickListener implements View.OnClickListener {
        private LaunchLogViewModel viewModel;

        @Override
        public void onClick(View __v) {
            viewModel.onCancelClick(__v);
        }

        /**
         * Stores the model and returns this, or returns null when the model is null, so that the
         * caller can hand the result straight to setOnClickListener.
         */
        public EditClickListener bind(LaunchLogViewModel viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null) ? null : this;
        }
    }

    /**
     * Forwards a click to the bound model's onCloseClick; its bind follows the same null rule as
     * EditClickListener.
     */
    public static class RemoveClickListener implements View.OnClickListener {
        private LaunchLogViewModel viewModel;

        @Override
        public void onClick(View __v) {
            viewModel.onCloseClick(__v);
        }

        public RemoveClickListener bind(LaunchLogViewModel viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null) ? null : this;
        }
    }

    /**
     * Forwards a click to the bound model's onMoreClick; its bind follows the same null rule.
     */
    public static class ResetClickListener implements View.OnClickListener {
        private LaunchLogViewModel viewModel;

        @Override
        public void onClick(View __v) {
            viewModel.onMoreClick(__v);
        }

        public ResetClickListener bind(LaunchLogViewModel viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null) ? null : this;
        }
    }
}

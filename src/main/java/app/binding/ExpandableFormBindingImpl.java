/*
 * Drives the expandable form's visibility from a MedalViewModel through two observable booleans,
 * hasMedals and showTips. A new model, a full invalidate or a change in either observable ORs a
 * bit into mDirtyFlags and requests a rebind. executeBindings then takes and clears the flags
 * under the lock and re-reads only the observables whose mask matches. It re-registers those
 * observables in slots 0 and 1, so later changes come back through onFieldChange. hasMedals
 * controls startIcon. showTips switches expandLayout and three row views against a fourth row
 * view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import app.defaults.MedalViewModel;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.ExpandablePickerView;
import co.melrenex.pinkbird.view.GImageView;

public class ExpandableFormBindingImpl extends ExpandableFormBinding {

    /**
     * Maps view ids to their slots in the array that mapBindings fills, with slot indexes 7 to 30.
     * Slots 0 to 6 are not in this table.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.detail_layout, 7);
        sViewsWithIds.put(R.id.header_layout, 8);
        sViewsWithIds.put(R.id.start_icon, 9);
        sViewsWithIds.put(R.id.avatar_image, 10);
        sViewsWithIds.put(R.id.title_layout, 11);
        sViewsWithIds.put(R.id.title_text, 12);
        sViewsWithIds.put(R.id.subtitle_text, 13);
        sViewsWithIds.put(R.id.badge_text, 14);
        sViewsWithIds.put(R.id.label_text, 15);
        sViewsWithIds.put(R.id.tag_text, 16);
        sViewsWithIds.put(R.id.time_layout, 17);
        sViewsWithIds.put(R.id.date_text, 18);
        sViewsWithIds.put(R.id.summary_text, 19);
        sViewsWithIds.put(R.id.count_text, 20);
        sViewsWithIds.put(R.id.start_picker, 21);
        sViewsWithIds.put(R.id.hint_text, 22);
        sViewsWithIds.put(R.id.end_picker, 23);
        sViewsWithIds.put(R.id.value_text, 24);
        sViewsWithIds.put(R.id.unit_text, 25);
        sViewsWithIds.put(R.id.more_icon, 26);
        sViewsWithIds.put(R.id.end_icon, 27);
        sViewsWithIds.put(R.id.error_text, 28);
        sViewsWithIds.put(R.id.footer_text, 29);
        sViewsWithIds.put(R.id.status_text, 30);
    }

    /**
     * These four views are reached only through slots 2, 3, 5 and 6. They have no public field and
     * are kept so that executeBindings can set their visibility.
     */
    @NonNull
    private final View rowTop;
    @NonNull
    private final View rowMiddle;
    @NonNull
    private final View rowBottom;
    @NonNull
    private final View rowFooter;
    /**
     * Pending work, guarded by synchronized(this). Bit 0x1 means hasMedals changed, 0x2 means
     * showTips changed, 0x4 means a new viewState and 0x8 means a full invalidate. The field
     * starts at -1, with every bit set, so the first pass runs every branch.
     */
    private long mDirtyFlags = -1L;

    public ExpandableFormBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 31 is the array size, one past the highest slot, 30.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 31, null, sViewsWithIds));
    }

    /**
     * Reached through onFieldChange for local slot 0, which holds the hasMedals observable. Only
     * fieldId 0 marks 0x1 and returns true; the true return makes the base class schedule a
     * rebind. Any other fieldId is ignored.
     */
    private boolean onExpandedChanged(ObservableBoolean expanded, int fieldId) {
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
     * Reached for local slot 1, the showTips observable. It marks 0x2 on fieldId 0 and otherwise
     * returns false.
     */
    private boolean onSelectedChanged(ObservableBoolean selected, int fieldId) {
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
        // 1 is the variable id of viewState, the one its setter notifies.
        if (1 == variableId) {
            setViewState((MedalViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewState(@Nullable MedalViewModel ViewState) {
        // The field is stored before the flag is set, so the next pass reads the new model. Bit
        // 0x4 lies in both the 0xd and the 0xe masks, so both observables are re-read and
        // re-registered.
        this.viewState = ViewState;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. Bit 0x8 on its own is enough because it lies in both
            // masks, so every read and every view write runs again.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A change that arrives during the pass
        // therefore sets fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int ViewStateHasMedalsViewVISIBLEViewINVISIBLE = 0;
        MedalViewModel ViewState = this.viewState;
        int ViewStateShowTipsViewVISIBLEViewGONE = 0;
        int ViewStateShowTipsViewGONEViewVISIBLE = 0;

        // 0xf covers all four pending bits; if none is set, nothing is read.
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is 0x1|0x4|0x8, so this branch skips a showTips-only change. For example, if
            // hasMedals flips, the flags are 0x1: 0x1 & 0xd is 1 and 0x1 & 0xe is 0, so only
            // startIcon is recomputed and written.
            if ((dirtyFlags & 0xdL) != 0) {
                // read viewState.hasMedals
                ObservableBoolean ViewStateHasMedalsObservable = ViewState != null ? ViewState.getHasMedals() : null;
                // Registering slot 0 again moves the listener to the current model's observable,
                // and a null unregisters it. A null model or a null observable reads as false,
                // which leaves startIcon INVISIBLE rather than GONE.
                updateRegistration(0, ViewStateHasMedalsObservable);
                boolean ViewStateHasMedals = ViewStateHasMedalsObservable != null
                        ? ViewStateHasMedalsObservable.get()
                        : false;


                if((dirtyFlags & 0xdL) != 0) {
                    dirtyFlags |= ViewStateHasMedals
                            ? 0x20L
                            : 0x10L;
                }

                // read viewState.hasMedals ? View.VISIBLE : View.INVISIBLE
                ViewStateHasMedalsViewVISIBLEViewINVISIBLE = ViewStateHasMedals
                        ? View.VISIBLE
                        : View.INVISIBLE;
            }


            // 0xe is 0x2|0x4|0x8, the showTips counterpart of the hasMedals test.
            if ((dirtyFlags & 0xeL) != 0) {
                // read viewState.showTips
                ObservableBoolean ViewStateShowTipsObservable = ViewState != null ? ViewState.getShowTips() : null;
                // Slot 1 watches showTips, so its changes arrive in onSelectedChanged.
                updateRegistration(1, ViewStateShowTipsObservable);
                boolean ViewStateShowTips = ViewStateShowTipsObservable != null
                        ? ViewStateShowTipsObservable.get()
                        : false;


                if((dirtyFlags & 0xeL) != 0) {
                    dirtyFlags |= ViewStateShowTips
                            ? 0x80L | 0x200L
                            : 0x40L | 0x100L;
                }

                // read viewState.showTips ? View.VISIBLE : View.GONE
                ViewStateShowTipsViewVISIBLEViewGONE = ViewStateShowTips
                        ? View.VISIBLE
                        : View.GONE;
                // read viewState.showTips ? View.GONE : View.VISIBLE
                ViewStateShowTipsViewGONEViewVISIBLE = ViewStateShowTips
                        ? View.GONE
                        : View.VISIBLE;
            }

        }
        // Views are written only when their inputs were recomputed in this pass, so a showTips
        // change leaves startIcon untouched.
        if ((dirtyFlags & 0xdL) != 0) {
            this.startIcon.setVisibility(ViewStateHasMedalsViewVISIBLEViewINVISIBLE);
        }
        // When showTips is true, expandLayout and rowTop, rowMiddle and rowBottom become GONE and
        // rowFooter becomes VISIBLE. When it is false, the states are reversed, so rowFooter is
        // always in the opposite state to the other four.
        if ((dirtyFlags & 0xeL) != 0) {
            this.expandLayout.setVisibility(ViewStateShowTipsViewGONEViewVISIBLE);
            this.rowTop.setVisibility(ViewStateShowTipsViewGONEViewVISIBLE);
            this.rowMiddle.setVisibility(ViewStateShowTipsViewGONEViewVISIBLE);
            this.rowBottom.setVisibility(ViewStateShowTipsViewGONEViewVISIBLE);
            this.rowFooter.setVisibility(ViewStateShowTipsViewVISIBLEViewGONE);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This returns true from construction until the first pass, because the flags start at
            // -1.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for hasMedals and 1 for
        // showTips. Any other slot returns false.
        switch (localFieldId) {
            case 0:
                return onExpandedChanged((ObservableBoolean) variable, fieldId);
            case 1:
                return onSelectedChanged((ObservableBoolean) variable, fieldId);
        }
        return false;
    }

    /**
     * Each argument is cast from a slot that mapBindings filled. The order must match the base
     * constructor's parameter list, and a slot whose view has a different type fails here with
     * ClassCastException. The 2 is the number of observable slots that updateRegistration uses.
     */
    private ExpandableFormBindingImpl(@NonNull DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
                , (ExpandablePickerView) bindings[18]
                , (ExpandablePickerView) bindings[15]
                , (ImageView) bindings[1]
                , (ImageView) bindings[27]
                , (ImageView) bindings[10]
                , (GImageView) bindings[9]
                , (LinearLayout) bindings[16]
                , (LinearLayout) bindings[13]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[0]
                , (RelativeLayout) bindings[8]
                , (TextView) bindings[29]
                , (TextView) bindings[17]
                , (TextView) bindings[22]
                , (TextView) bindings[28]
                , (TextView) bindings[21]
                , (TextView) bindings[26]
                , (TextView) bindings[11]
                , (TextView) bindings[14]
                , (TextView) bindings[23]
                , (TextView) bindings[25]
                , (TextView) bindings[19]
                , (TextView) bindings[24]
                , (TextView) bindings[12]
                , (TextView) bindings[30]
                , (TextView) bindings[7]
                , (TextView) bindings[20]
        );
        // Clearing the tags on the views reached through slots 0 to 6 leaves their tag free for
        // other use. setRootTag links the root view to this binding. invalidateAll then schedules
        // the first full pass.
        this.startIcon.setTag(null);
        this.expandLayout.setTag(null);
        this.rowTop = (View) bindings[2];
        this.rowTop.setTag(null);
        this.rowMiddle = (View) bindings[3];
        this.rowMiddle.setTag(null);
        this.rowBottom = (View) bindings[5];
        this.rowBottom.setTag(null);
        this.rowFooter = (View) bindings[6];
        this.rowFooter.setTag(null);
        this.headerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

/*
 * Binds two views of a layout to a SkuViewModel. badgeText is shown or made invisible from the
 * model's expanded flag, and statusText shows one of two string resources chosen by whether the
 * model's state equals 2. A new model or a change to either observable sets bits in mDirtyFlags
 * and requests a rebind. executeBindings takes and clears the bits under the lock and updates only
 * the view whose source is dirty. The other views are located for the base class and never written
 * here.
 */
package app.binding;

import co.melrenex.pinkbird.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import app.defaults.SkuViewModel;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class SkuListItemBindingImpl extends SkuListItemBinding {

    /**
     * Slots 3 to 18 of the 19-slot bindings array are found by view id through this table. Slots 1
     * and 2 are the tagged views statusText and badgeText, and slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.main, 3);
        sViewsWithIds.put(R.id.iv_icon, 4);
        // This one entry uses an id from another library's R class rather than a literal; aapt
        // gives that R the app's numbers, so it is the app's message view.
        sViewsWithIds.put(com.amazonaws.services.s3.R.id.message, 5);
        sViewsWithIds.put(R.id.vip_fun1, 6);
        sViewsWithIds.put(R.id.vip_fun2, 7);
        sViewsWithIds.put(R.id.vip_fun3, 8);
        sViewsWithIds.put(R.id.vip_fun4, 9);
        sViewsWithIds.put(R.id.llSkus, 10);
        sViewsWithIds.put(R.id.skuItem1, 11);
        sViewsWithIds.put(R.id.skuItemSpace1, 12);
        sViewsWithIds.put(R.id.skuItem2, 13);
        sViewsWithIds.put(R.id.skuItemSpace2, 14);
        sViewsWithIds.put(R.id.skuItem3, 15);
        sViewsWithIds.put(R.id.tv_auto_renew, 16);
        sViewsWithIds.put(R.id.iv_close, 17);
        sViewsWithIds.put(R.id.loadingView, 18);
    }
    /**
     * The root view from slot 0; the base class has no field for it.
     */
    private final ScrollView scrollView;

    /**
     * Pending bits: 0x1 expanded flag, 0x2 state, 0x4 model replaced, 0x8 full invalidation, all
     * accessed under synchronized(this). The -1 start value is replaced with 0x8 by invalidateAll
     * in the constructor.
     */
    private long mDirtyFlags = -1L;

    public SkuListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
    }
    private SkuListItemBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // 2 is the number of observable slots: 0 for expanded and 1 for state.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[10]
            , (co.melrenex.pinkbird.view.LoadingView) bindings[18]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (co.melrenex.pinkbird.view.SkuItemView) bindings[11]
            , (co.melrenex.pinkbird.view.SkuItemView) bindings[13]
            , (co.melrenex.pinkbird.view.SkuItemView) bindings[15]
            , (android.widget.Space) bindings[12]
            , (android.widget.Space) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.statusText.setTag(null);
        this.badgeText.setTag(null);
        setRootTag(root);
        // Bit 0x8 selects both branches, so the first pass computes both the badge visibility and
        // the status text.
        invalidateAll();
    }

    /**
     * Accepts only field id 0, the id an observable uses for a change of its value. A true result
     * makes the library schedule a rebind, here with bit 0x1 and in onChangeViewModelState with
     * 0x2.
     */
    private boolean onChangeViewModelExpanded(ObservableBoolean observable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    private boolean onChangeViewModelState(ObservableInt observable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 4 is the variable id of viewModel, the one its setter notifies.
        if (4 == variableId) {
            setViewModel((SkuViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(SkuViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * 0x8 alone selects both branches of executeBindings, so other pending bits need not be kept.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L;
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
                return onChangeViewModelExpanded((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelState((ObservableInt) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SkuViewModel viewModel = this.viewModel;
        ObservableInt viewModelState = null;
        java.lang.String statusTextString = null;
        int badgeTextVisibility = 0;

        if ((dirtyFlags & 0xfL) != 0) {
            long expandedDirtyFlags = dirtyFlags & 0xdL;
            int expandedVisibility;
            if (expandedDirtyFlags != 0) {
                ObservableBoolean viewModelExpanded = null;
                if (viewModel != null) {
                    // read viewModel.expanded
                    viewModelExpanded = viewModel.isExpanded();
                }
                updateRegistration(0, viewModelExpanded);

                boolean viewModelExpandedGet = false;
                if (viewModelExpanded != null) {
                    // read viewModel.expanded.get()
                    viewModelExpandedGet = viewModelExpanded.get();
                }
                if (expandedDirtyFlags != 0) {
                    dirtyFlags |= viewModelExpandedGet ? 0x20L : 0x10L;
                }
                // INVISIBLE keeps the badge's space in the layout while hidden. A null model or
                // flag counts as false.
                expandedVisibility = viewModelExpandedGet ? View.VISIBLE : View.INVISIBLE;
            } else {
                // 0 equals View.VISIBLE, but this placeholder never reaches the view, because
                // setVisibility below is guarded by the same 0xd mask.
                expandedVisibility = 0;
            }

            long stateDirtyFlags = dirtyFlags & 0xeL;
            if (stateDirtyFlags != 0) {
                if (viewModel != null) {
                    // read viewModel.state
                    viewModelState = viewModel.getState();
                }
                // Replaces the slot 1 registration each time this branch runs. With a null model
                // it passes null, which leaves the slot with nothing to watch.
                updateRegistration(1, viewModelState);

                // state other than 2 selects the first string
                boolean viewModelStateNotTwo = (viewModelState != null ? viewModelState.get() : 0) != 2;
                if (stateDirtyFlags != 0) {
                    dirtyFlags |= viewModelStateNotTwo ? 0x80L : 0x40L;
                }
                // A null model or state reads as 0 and so gets R.string.try_for_free. Only a state
                // of exactly 2 gets R.string.get_premium. The string is looked up through
                // statusText's own resources.
                statusTextString = statusText.getResources().getString(viewModelStateNotTwo ? R.string.try_for_free : R.string.get_premium);
            }
            badgeTextVisibility = expandedVisibility;
        }
        // batch finished
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.statusText, statusTextString);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.badgeText.setVisibility(badgeTextVisibility);
        }
    }
}

/*
 * Binds a layout whose only view, slot 0, is the RecyclerView. No observables are registered, so
 * onFieldChange always returns false. executeBindings writes no view and only clears the pending
 * flag. setItems stores the model without setting a flag or requesting a rebind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.defaults.BitEditViewModel;

public class RecyclerItemBinding extends RecyclerBinding {

    /**
     * A null table tells mapBindings that no view is found by id; the single slot comes from the
     * layout's binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1L;

    public RecyclerItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is the only pending bit. It keeps hasPendingBindings true until
            // executeBindings clears it.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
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
        return false;
    }

    private RecyclerItemBinding(@NonNull DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means that no observable slots are registered.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[0]
        );
        // Clears the RecyclerView's binding tag and links the root to this binding before the
        // first pass is scheduled.
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 5 is the variable id of items, after the ids the other bindings notify (1 to 4).
        if (5 == variableId) {
            setItems((BitEditViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItems(@Nullable BitEditViewModel Items) {
        // Only stores the model; no view reads it during binding.
        this.items = Items;
    }
}

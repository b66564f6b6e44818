/*
 * Holds a single RecyclerView reference and a bindable BitEditViewModel named items. A subclass
 * passes the view to the protected constructor and implements setItems.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.defaults.BitEditViewModel;

public abstract class RecyclerBinding extends ViewDataBinding {
    @Bindable
    protected BitEditViewModel items;
    @NonNull
    public final RecyclerView recyclerView;

    protected RecyclerBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    public abstract void setItems(@Nullable BitEditViewModel items);
}

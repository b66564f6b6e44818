/*
 * Holds the view references and the bindable LaunchLogViewModel for a screen with a header, two
 * side icons, a period view, a RecyclerView list, footer and empty layouts, and several text
 * views. A subclass locates the views and passes them to the protected constructor, which stores
 * each one in a public final field. The model is set through the abstract setViewModel, which the
 * subclass implements to schedule rebinding.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.defaults.LaunchLogViewModel;
import co.melrenex.pinkbird.view.PeriodCheckView;

public abstract class PeriodListBinding extends ViewDataBinding {
    @NonNull
    public final TextView actionText;
    @NonNull
    public final TextView countText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final RelativeLayout emptyLayout;
    @NonNull
    public final LinearLayout footerLayout;
    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final ImageView leftIcon;
    @NonNull
    public final RecyclerView listView;
    @NonNull
    public final PeriodCheckView periodView;
    @NonNull
    public final ImageView rightIcon;
    @NonNull
    public final TextView titleText;
    @Bindable
    protected LaunchLogViewModel viewModel;

    /**
     * The parameter order differs from the field declaration order. A subclass must pass views in
     * this parameter order, or fields end up holding the wrong views. The references are final for
     * the life of the instance.
     */
    protected PeriodListBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                ImageView leftIcon, ImageView rightIcon,
                                RelativeLayout headerLayout, PeriodCheckView periodView,
                                RecyclerView listView, LinearLayout footerLayout, RelativeLayout emptyLayout,
                                TextView titleText, TextView dateText, TextView hintText, TextView actionText,
                                TextView countText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.headerLayout = headerLayout;
        this.periodView = periodView;
        this.listView = listView;
        this.footerLayout = footerLayout;
        this.emptyLayout = emptyLayout;
        this.titleText = titleText;
        this.dateText = dateText;
        this.hintText = hintText;
        this.actionText = actionText;
        this.countText = countText;
    }

    /**
     * Null is accepted; in PeriodListBindingImpl a null model leaves the click listeners unset.
     */
    public abstract void setViewModel(@Nullable LaunchLogViewModel viewModel);
}

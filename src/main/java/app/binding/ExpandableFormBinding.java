/*
 * Holds the view references and the bindable model for a form layout with two ExpandablePickerView
 * pickers, several icons, layouts and text views, and leaves the binding logic to a subclass. The
 * subclass locates every view and passes it to the protected constructor, which stores each one in
 * a public final field so callers can reach the views directly. The model lives in the protected
 * viewState field. It is changed only through the abstract setViewState, so each subclass decides
 * how a new model marks the views for rebinding.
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

import app.defaults.MedalViewModel;
import co.melrenex.pinkbird.view.ExpandablePickerView;
import co.melrenex.pinkbird.view.GImageView;

public abstract class ExpandableFormBinding extends ViewDataBinding {
    @Bindable
    protected MedalViewModel viewState;
    @NonNull
    public final ExpandablePickerView startPicker;
    @NonNull
    public final ExpandablePickerView endPicker;
    @NonNull
    public final ImageView startIcon;
    @NonNull
    public final ImageView endIcon;
    @NonNull
    public final ImageView moreIcon;
    @NonNull
    public final GImageView avatarImage;
    @NonNull
    public final LinearLayout timeLayout;
    @NonNull
    public final LinearLayout titleLayout;
    @NonNull
    public final LinearLayout expandLayout;
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final RelativeLayout topLayout;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final TextView tagText;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final TextView errorText;
    @NonNull
    public final TextView labelText;
    @NonNull
    public final TextView unitText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView badgeText;
    @NonNull
    public final TextView valueText;
    @NonNull
    public final TextView summaryText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final TextView countText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final TextView noteText;

    /**
     * Each view arrives already located and is stored once. Because the fields are final, one
     * instance stays tied to one inflated layout for its whole life. _localFieldCount tells the
     * base class how many observable slots the subclass will register; ExpandableFormBindingImpl
     * passes 2.
     */
    protected ExpandableFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    ExpandablePickerView startPicker, ExpandablePickerView endPicker,
                                    ImageView startIcon, ImageView endIcon, ImageView moreIcon,
                                    GImageView avatarImage, LinearLayout timeLayout, LinearLayout titleLayout,
                                    LinearLayout expandLayout, LinearLayout headerLayout, RelativeLayout topLayout,
                                    TextView footerText, TextView tagText, TextView hintText, TextView errorText,
                                    TextView labelText, TextView unitText, TextView titleText, TextView badgeText,
                                    TextView valueText, TextView summaryText, TextView dateText, TextView countText,
                                    TextView subtitleText, TextView statusText, TextView detailText,
                                    TextView noteText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.startPicker = startPicker;
        this.endPicker = endPicker;
        this.startIcon = startIcon;
        this.endIcon = endIcon;
        this.moreIcon = moreIcon;
        this.avatarImage = avatarImage;
        this.timeLayout = timeLayout;
        this.titleLayout = titleLayout;
        this.expandLayout = expandLayout;
        this.headerLayout = headerLayout;
        this.topLayout = topLayout;
        this.footerText = footerText;
        this.tagText = tagText;
        this.hintText = hintText;
        this.errorText = errorText;
        this.labelText = labelText;
        this.unitText = unitText;
        this.titleText = titleText;
        this.badgeText = badgeText;
        this.valueText = valueText;
        this.summaryText = summaryText;
        this.dateText = dateText;
        this.countText = countText;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
        this.detailText = detailText;
        this.noteText = noteText;
    }

    /**
     * Null is accepted. In ExpandableFormBindingImpl a null model makes both observable reads fall
     * back to false.
     */
    public abstract void setViewState(@Nullable MedalViewModel viewState);
}

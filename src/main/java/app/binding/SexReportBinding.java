/*
 * Holds view references and a bindable SexReportViewModel for a report screen with a toolbar, back
 * and next buttons, several icons, three PbProgressView bars, a footer layout and many text views.
 * A subclass locates each view and passes it to the protected constructor, which stores it in a
 * public final field, so callers and the subclass share the same references. The model is set only
 * through the abstract setViewModel, and the subclass that implements it decides how the views are
 * marked for rebinding.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import co.melrenex.pinkbird.fragment.SexReportViewModel;
import co.melrenex.pinkbird.view.PbProgressView;

public abstract class SexReportBinding extends ViewDataBinding {
    @Bindable
    protected SexReportViewModel viewModel;
    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final ImageButton nextButton;
    @NonNull
    public final ImageView iconOne;
    @NonNull
    public final ImageView iconOne2;
    @NonNull
    public final ImageView iconOne3;
    @NonNull
    public final ImageView iconOne4;
    @NonNull
    public final ImageView iconFour;
    @NonNull
    public final ImageView iconFive;
    @NonNull
    public final ImageView iconSix;
    @NonNull
    public final PbProgressView progressOne;
    @NonNull
    public final PbProgressView progressTwo;
    @NonNull
    public final PbProgressView progressFive;
    @NonNull
    public final RelativeLayout toolbar;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final AppCompatTextView labelText;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final TextView noteText;
    @NonNull
    public final TextView percentText;
    @NonNull
    public final TextView rangeText;
    @NonNull
    public final TextView similarityText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView textView2;
    @NonNull
    public final TextView valueText;
    @NonNull
    public final LinearLayout footerLayout;

    /**
     * The parameter order here must match the order in which a subclass casts its mapped views, or
     * a field ends up holding the wrong view. labelText is typed as AppCompatTextView, so the view
     * passed for it must be that class or a subclass. All references are final for the life of the
     * instance.
     */
    protected SexReportBinding(Object _bindingComponent, View _root, int _localFieldCount,
                               ImageButton backButton, ImageButton nextButton, ImageView iconOne,
                               ImageView iconOne2, ImageView iconOne3, ImageView iconOne4,
                               ImageView iconFour, ImageView iconFive, ImageView iconSix,
                               PbProgressView progressOne, PbProgressView progressTwo,
                               PbProgressView progressFive, RelativeLayout toolbar, TextView titleText,
                               TextView subtitleText, AppCompatTextView labelText, TextView detailText,
                               TextView noteText, TextView percentText, TextView rangeText,
                               TextView similarityText, TextView statusText, TextView textView2,
                               TextView valueText, LinearLayout footerLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.nextButton = nextButton;
        this.iconOne = iconOne;
        this.iconOne2 = iconOne2;
        this.iconOne3 = iconOne3;
        this.iconOne4 = iconOne4;
        this.iconFour = iconFour;
        this.iconFive = iconFive;
        this.iconSix = iconSix;
        this.progressOne = progressOne;
        this.progressTwo = progressTwo;
        this.progressFive = progressFive;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.labelText = labelText;
        this.detailText = detailText;
        this.noteText = noteText;
        this.percentText = percentText;
        this.rangeText = rangeText;
        this.similarityText = similarityText;
        this.statusText = statusText;
        this.textView2 = textView2;
        this.valueText = valueText;
        this.footerLayout = footerLayout;
    }

    /**
     * Takes a nullable model; what a null model does to the views is up to the subclass.
     */
    public abstract void setViewModel(@Nullable SexReportViewModel viewModel);
}

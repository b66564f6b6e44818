/*
 * Declares the view references and the model slot shared by a layout's binding. The subclass
 * constructor hands in every view it located, and each one is stored in a public final field. The
 * protected viewModel is written by the subclass's setViewModel and read when the subclass binds.
 * The local field count passed up to ViewDataBinding tells the base how many observables the
 * subclass may register.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.defaults.SkuViewModel;
import co.melrenex.pinkbird.view.LoadingView;
import co.melrenex.pinkbird.view.SkuItemView;

public abstract class SkuListItemBinding extends ViewDataBinding {
    public final ImageView iconStart;
    public final ImageView iconEnd;
    public final LinearLayout container;
    public final LoadingView loadingView;
    public final RelativeLayout headerLayout;
    public final TextView titleText;
    public final SkuItemView firstSkuItem;
    public final SkuItemView secondSkuItem;
    public final SkuItemView thirdSkuItem;
    public final Space topSpace;
    public final Space bottomSpace;
    public final TextView descriptionText;
    public final TextView statusText;
    public final TextView badgeText;
    public final TextView oldPriceText;
    public final TextView discountText;
    public final TextView detailText;
    public final TextView footerText;
    /**
     * Null until setViewModel is called. SkuListItemBindingImpl copies it into a local at the
     * start of each binding pass and handles null by falling back to defaults.
     */
    protected SkuViewModel viewModel;

    /**
     * Each argument is stored as given, so the subclass decides which located view fills which
     * field. SkuListItemBindingImpl passes 2 as _localFieldCount, one for each observable it
     * registers.
     */
    protected SkuListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView iconStart, ImageView iconEnd, LinearLayout container, LoadingView loadingView
        , RelativeLayout headerLayout, TextView titleText, SkuItemView firstSkuItem
        , SkuItemView secondSkuItem, SkuItemView thirdSkuItem, Space topSpace, Space bottomSpace
        , TextView descriptionText, TextView statusText, TextView badgeText, TextView oldPriceText
        , TextView discountText, TextView detailText, TextView footerText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconStart = iconStart;
        this.iconEnd = iconEnd;
        this.container = container;
        this.loadingView = loadingView;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.firstSkuItem = firstSkuItem;
        this.secondSkuItem = secondSkuItem;
        this.thirdSkuItem = thirdSkuItem;
        this.topSpace = topSpace;
        this.bottomSpace = bottomSpace;
        this.descriptionText = descriptionText;
        this.statusText = statusText;
        this.badgeText = badgeText;
        this.oldPriceText = oldPriceText;
        this.discountText = discountText;
        this.detailText = detailText;
        this.footerText = footerText;
    }

    /**
     * SkuListItemBindingImpl implements this by storing the model, setting a dirty bit and
     * requesting a rebind, without touching views directly.
     */
    public abstract void setViewModel(SkuViewModel viewModel);
}

/*
 * Binds RateFragment's title, tip, cancel, other-action and close views along with its list of
 * five stars, and routes their clicks. Cancel, other action and close go to onViewClick, and each
 * star goes to onStarClick. Every clickable view is kept in a private field so that unbind can
 * clear its listener after nulling the fragment's fields. The constructor needs the inflated rate
 * layout, and unbind may run only once.
 */
package co.melrenex.pinkbird.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;

public class RateFragment_ViewBinding implements Unbinder {

  private RateFragment target;

  /**
   * References kept only for detaching listeners in unbind; the star fields below also cover the
   * stars, which are not otherwise stored individually.
   */
  private View cancelView;

  private View otherActionView;

  private View closeView;

  private View star1View;

  private View star2View;

  private View star3View;

  private View star4View;

  private View star5View;

  public RateFragment_ViewBinding(final RateFragment target, View source) {
    this.target = target;

    target.rateTitleTv = Utils.findRequiredViewAsType(source, R.id.rate_title, "field 'rateTitleTv'", TextView.class);

    target.rateTipsTv = Utils.findRequiredViewAsType(source, R.id.rate_tips, "field 'rateTipsTv'", TextView.class);

    View view;
    // cancelTv is taken from the tv_cancel view, which is the same view whose clicks reach
    // onViewClick.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'cancelTv' and method 'onViewClick'");
    target.cancelTv = Utils.castView(view, R.id.tv_cancel, "field 'cancelTv'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_other_action, "field 'otherActionTv' and method 'onViewClick'");
    target.otherActionTv = Utils.castView(view, R.id.tv_other_action, "field 'otherActionTv'", TextView.class);
    otherActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'onViewClick'");
    // iv_close is stored as a plain View, with no cast.
    target.iv_close = view;
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });

    // The star lookups here only attach click handlers; the same views are looked up again below
    // to build the starsIv list.
    view = Utils.findRequiredView(source, R.id.star_1, "method 'onStarClick'");
    star1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam casts the clicked view to ImageView for onStarClick and throws, naming both
        // methods and the parameter, if the view has another type.
        target.onStarClick(Utils.castParam(v, "doClick", 0, "onStarClick", 0, ImageView.class));
      }
    });

    view = Utils.findRequiredView(source, R.id.star_2, "method 'onStarClick'");
    star2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStarClick(Utils.castParam(v, "doClick", 0, "onStarClick", 0, ImageView.class));
      }
    });

    view = Utils.findRequiredView(source, R.id.star_3, "method 'onStarClick'");
    star3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStarClick(Utils.castParam(v, "doClick", 0, "onStarClick", 0, ImageView.class));
      }
    });

    view = Utils.findRequiredView(source, R.id.star_4, "method 'onStarClick'");
    star4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStarClick(Utils.castParam(v, "doClick", 0, "onStarClick", 0, ImageView.class));
      }
    });

    view = Utils.findRequiredView(source, R.id.star_5, "method 'onStarClick'");
    star5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStarClick(Utils.castParam(v, "doClick", 0, "onStarClick", 0, ImageView.class));
      }
    });

    // The list order from star_1 to star_5 is what applyRating's index loop relies on, so index i
    // is the star for rating i. All five lookups are required, so none of them is filtered out as
    // null.
    target.starsIv = Utils.listFilteringNull(new ImageView[]{Utils.findRequiredViewAsType(source, R.id.star_1, "field 'starsIv'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.star_2, "field 'starsIv'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.star_3, "field 'starsIv'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.star_4, "field 'starsIv'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.star_5, "field 'starsIv'", ImageView.class)});
  }

  @Override
  public void unbind() {
    RateFragment target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rateTitleTv = null;
    target.rateTipsTv = null;
    target.cancelTv = null;
    target.otherActionTv = null;
    target.iv_close = null;
    target.starsIv = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    otherActionView.setOnClickListener(null);
    otherActionView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    star1View.setOnClickListener(null);
    star1View = null;
    star2View.setOnClickListener(null);
    star2View = null;
    star3View.setOnClickListener(null);
    star3View = null;
    star4View.setOnClickListener(null);
    star4View = null;
    star5View.setOnClickListener(null);
    star5View = null;
  }
}

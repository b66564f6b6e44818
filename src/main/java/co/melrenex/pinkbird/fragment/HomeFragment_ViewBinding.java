/*
 * Connects the home screen's views to HomeFragment. It fills the fragment's view fields and sends
 * clicks on six of those views to the fragment's single onClick handler, passing along the clicked
 * view. Each clickable view is also kept in a private field of this binding, so that unbind can
 * detach its listener after the fragment's fields have been set to null. The constructor must run
 * on an inflated layout, and unbind may run only once.
 */
package co.melrenex.pinkbird.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.MultiStateDashboardView;

import com.airbnb.lottie.LottieAnimationView;

public class HomeFragment_ViewBinding implements Unbinder {

  private HomeFragment target;

  /**
   * Kept only so unbind can remove this view's click listener once the matching fragment field is
   * gone; the five fields below serve the same purpose.
   */
  private View tipsTitleView;

  private View tipsContentView;

  private View moreView;

  private View tipsLayoutView;

  private View pinkbirdView;

  private View goVipView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    target.dashboardView = Utils.findRequiredViewAsType(source, R.id.dashboard_multistate, "field 'dashboardView'", MultiStateDashboardView.class);

    View view;
    // findRequiredView throws if the id is absent, and castView throws if the view is not a
    // TextView; both use the quoted description in the message.
    view = Utils.findRequiredView(source, R.id.tvTipsTitle, "field 'tvTipsTitle' and method 'onClick'");
    target.tvTipsTitle = Utils.castView(view, R.id.tvTipsTitle, "field 'tvTipsTitle'", TextView.class);
    tipsTitleView = view;
    // A DebouncingOnClickListener ignores further clicks until it re-enables itself through a post
    // to the main thread, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tvTipsContent, "field 'tvTipsContent' and method 'onClick'");
    target.tvTipsContent = Utils.castView(view, R.id.tvTipsContent, "field 'tvTipsContent'", TextView.class);
    tipsContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tvMore, "field 'tvMore' and method 'onClick'");
    target.tvMore = Utils.castView(view, R.id.tvMore, "field 'tvMore'", TextView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.mTipsLl, "field 'mTipsLl' and method 'onClick'");
    target.mTipsLl = Utils.castView(view, R.id.mTipsLl, "field 'mTipsLl'", ViewGroup.class);
    tipsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.ivPinkbird, "field 'ivPinkbird' and method 'onClick'");
    target.ivPinkbird = Utils.castView(view, R.id.ivPinkbird, "field 'ivPinkbird'", ImageView.class);
    pinkbirdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    // Despite its field name, tvNoRecords is bound to the flHomeGuide id, and that view must be a
    // TextView.
    target.tvNoRecords = Utils.findRequiredViewAsType(source, R.id.flHomeGuide, "field 'tvNoRecords'", TextView.class);
    target.lavHomeGuideRecordArrow = Utils.findRequiredViewAsType(source, R.id.lav_home_guide_record_arrow, "field 'lavHomeGuideRecordArrow'", LottieAnimationView.class);

    target.topAreaFrame = Utils.findRequiredViewAsType(source, R.id.topAreaFrame, "field 'topAreaFrame'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.rlGoVip, "field 'rlGoVip' and method 'onClick'");
    // rlGoVip is assigned without a cast, so any View type is accepted for this id.
    target.rlGoVip = view;
    goVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Clearing target first turns a second unbind into an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dashboardView = null;
    target.tvTipsTitle = null;
    target.tvTipsContent = null;
    target.tvMore = null;
    target.mTipsLl = null;
    target.ivPinkbird = null;
    target.tvNoRecords = null;
    target.lavHomeGuideRecordArrow = null;
    target.topAreaFrame = null;
    target.rlGoVip = null;

    // Listeners are removed through the retained references because the fragment's matching fields
    // were already nulled above.
    tipsTitleView.setOnClickListener(null);
    tipsTitleView = null;
    tipsContentView.setOnClickListener(null);
    tipsContentView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    tipsLayoutView.setOnClickListener(null);
    tipsLayoutView = null;
    pinkbirdView.setOnClickListener(null);
    pinkbirdView = null;
    goVipView.setOnClickListener(null);
    goVipView = null;
  }
}

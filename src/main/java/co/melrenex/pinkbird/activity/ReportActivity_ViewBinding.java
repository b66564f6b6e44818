/*
 * Binds ReportActivity's views after the base binding runs: it looks up the tab pager and the
 * history button in source and routes the button's clicks to onHistoryBtnClicked through a
 * debouncing listener.
 */
package co.melrenex.pinkbird.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import co.melrenex.pinkbird.R;

public final class ReportActivity_ViewBinding extends BaseActivity_ViewBinding {
  public ReportActivity_ViewBinding(final ReportActivity target, View source) {
    super(target, source);

    target.vpTabPager = Utils.findRequiredViewAsType(source, R.id.vpTabPager, "field 'vpTabPager'", ViewPager.class);
    View view;
    // The button is looked up once as a required view and then cast, so a missing id or a
    // non-TextView fails here, at construction.
    view = Utils.findRequiredView(source, R.id.tvHistoryBtn, "method 'onHistoryBtnClicked'");
    target.tvHistoryBtn = Utils.castView(view, R.id.tvHistoryBtn, "field 'tvHistoryBtn'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHistoryBtnClicked(p0);
      }
    });
  }
}

/*
 * Wires HelpAndFeedbackActivity's views to its fields when the layout is bound. Each lookup fails
 * with the given description if the id is absent or the view has the wrong type. Both clickable
 * entries route to onClickView through a debouncing listener.
 */
package co.melrenex.pinkbird.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;

public class HelpAndFeedbackActivity_ViewBinding extends BaseActivity_ViewBinding {

  private HelpAndFeedbackActivity target;

  private View onlineServiceView;
  private View suggestionView;

  @UiThread
  public HelpAndFeedbackActivity_ViewBinding(HelpAndFeedbackActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvOnlineService, "field 'tvOnlineService' and method 'onClickView'");
    //noinspection ConstantConditions
    target.tvOnlineService = Utils.castView(view, R.id.tvOnlineService, "field 'tvOnlineService'", TextView.class);
    onlineServiceView = view;
    // The debouncing listener ignores clicks that arrive before the first one has been handled, so
    // a quick double tap opens Instabug only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSuggestion, "field 'tvSuggestion' and method 'onClickView'");
    //noinspection ConstantConditions
    target.tvSuggestion = Utils.castView(view, R.id.tvSuggestion, "field 'tvSuggestion'", TextView.class);
    suggestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    // The badge view gets no click handler here; it is only assigned.
    target.tvFeedbackUnreadMsg = Utils.findRequiredViewAsType(source, R.id.tvFeedbackUnreadMsg, "field 'tvFeedbackUnreadMsg'", TextView.class);
  }
}

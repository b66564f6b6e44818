/*
 * Binds SendCodeActivity's views by id after the base bindings. Clicks on both the resend and done
 * views go to the single onClick handler, which tells them apart by view id.
 */
package co.melrenex.pinkbird.activity;

import android.view.View;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.ClearableEditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SendCodeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SendCodeActivity activity;

  private View resendView;

  private View doneView;

  public SendCodeActivity_ViewBinding(final SendCodeActivity target, View source) {
    super(target, source);

    this.activity = target;

    View view;
    // Both views are required, so a layout without them makes binding fail instead of leaving null
    // fields.
    target.tvEmailSendTo = Utils.findRequiredViewAsType(source, R.id.tv_email_send_to, "field 'tvEmailSendTo'", TextView.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", ClearableEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_resend, "field 'tvResend' and method 'onClick'");
    target.tvResend = Utils.castView(view, R.id.tv_resend, "field 'tvResend'", TextView.class);
    resendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_clickedView) {
        // Passes the clicked view on so onClick can switch on its id; the two listeners are
        // otherwise identical.
        target.onClick(p_clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_done, "field 'tvDone' and method 'onClick'");
    target.tvDone = Utils.castView(view, R.id.tv_done, "field 'tvDone'", TextView.class);
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_clickedView) {
        target.onClick(p_clickedView);
      }
    });
  }
}

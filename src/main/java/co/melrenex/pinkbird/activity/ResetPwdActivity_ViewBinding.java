/*
 * Butter Knife binding for ResetPwdActivity. After the base class binds its views, it looks up
 * each annotated view by id; binding fails if a required view is missing or has the wrong type.
 * The two clickable text views get debouncing listeners that call the activity's send-email and
 * reset handlers, and those views are kept in fields.
 */
package co.melrenex.pinkbird.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.ClearableEditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ResetPwdActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ResetPwdActivity activity;

  private View sendEmailView;

  private View resetPwdView;

  public ResetPwdActivity_ViewBinding(final ResetPwdActivity target, View source) {
    // Base bindings are set up before this class assigns its own fields.
    super(target, source);

    this.activity = target;

    View view;
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", ClearableEditText.class);
    target.llEmail = Utils.findRequiredViewAsType(source, R.id.ll_email, "field 'llEmail'", LinearLayout.class);
    target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", ClearableEditText.class);
    // Uses findRequiredView plus castView here instead of findRequiredViewAsType because the raw
    // View is also needed for the listener and the sendEmailView field.
    view = Utils.findRequiredView(source, R.id.tv_send_email, "field 'tvSendEmail' and method 'onSendEmailBtnClicked'");
    target.tvSendEmail = Utils.castView(view, R.id.tv_send_email, "field 'tvSendEmail'", TextView.class);
    sendEmailView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not send two
    // code requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_clickedView) {
        target.onSendEmailBtnClicked();
      }
    });
    target.llVerifyCode = Utils.findRequiredViewAsType(source, R.id.ll_verify_code, "field 'llVerifyCode'", LinearLayout.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", ClearableEditText.class);
    target.llPassword = Utils.findRequiredViewAsType(source, R.id.ll_password, "field 'llPassword'", LinearLayout.class);
    target.etConfirmPwd = Utils.findRequiredViewAsType(source, R.id.et_confirm_pwd, "field 'etConfirmPwd'", ClearableEditText.class);
    target.llConfirmPwd = Utils.findRequiredViewAsType(source, R.id.ll_confirm_pwd, "field 'llConfirmPwd'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_reset_pwd, "field 'tvResetPwd' and method 'onResetPwdBtnClicked'");
    target.tvResetPwd = Utils.castView(view, R.id.tv_reset_pwd, "field 'tvResetPwd'", TextView.class);
    resetPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_clickedView) {
        target.onResetPwdBtnClicked();
      }
    });
  }
}

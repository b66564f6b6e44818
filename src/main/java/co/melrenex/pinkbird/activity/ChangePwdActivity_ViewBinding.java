package co.melrenex.pinkbird.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.view.ClearableEditText;

import app.viewbinding.DebouncedClickListener;
import app.viewbinding.ViewBindingUtils;

public class ChangePwdActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ChangePwdActivity target;
    private View changePwdView;

    /**
     * The base binding runs first, then the five input views, each required and cast to its
     * declared type.
     */
    public ChangePwdActivity_ViewBinding(final ChangePwdActivity changePwdActivity, View view) {
        super(changePwdActivity, view);
        this.target = changePwdActivity;
        changePwdActivity.etEmail = ViewBindingUtils.findRequiredViewAsType(view, 2131362059, "field 'etEmail'", ClearableEditText.class);
        changePwdActivity.etPassword = ViewBindingUtils.findRequiredViewAsType(view, 2131362061, "field 'etPassword'", ClearableEditText.class);
        changePwdActivity.llPassword = ViewBindingUtils.findRequiredViewAsType(view, 2131362225, "field 'llPassword'", LinearLayout.class);
        changePwdActivity.etConfirmPwd = ViewBindingUtils.findRequiredViewAsType(view, 2131362058, "field 'etConfirmPwd'", ClearableEditText.class);
        changePwdActivity.llConfirmPwd = ViewBindingUtils.findRequiredViewAsType(view, 2131362218, "field 'llConfirmPwd'", LinearLayout.class);
        // The change password text is both a field and the click target. Its listener calls
        // onChangePwdBtnClick and ignores the view.
        View changePwd = ViewBindingUtils.findRequiredView(view, 2131362659, "field 'tvChangePwd' and method 'onChangePwdBtnClick'");
        changePwdActivity.tvChangePwd = ViewBindingUtils.castView(changePwd, 2131362659, "field 'tvChangePwd'", TextView.class);
        this.changePwdView = changePwd;
        changePwd.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void doClick(View v) {
                changePwdActivity.onChangePwdBtnClick();
            }
        });
    }
}

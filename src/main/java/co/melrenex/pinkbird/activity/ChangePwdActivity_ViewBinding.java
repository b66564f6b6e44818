/*
 * Butter Knife binding for ChangePwdActivity: assigns the three input fields, their two row
 * layouts and the submit button, and forwards button clicks to onChangePwdBtnClick through a
 * DebouncingOnClickListener.
 */
package co.melrenex.pinkbird.activity;

import co.melrenex.pinkbird.R;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.view.ClearableEditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChangePwdActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ChangePwdActivity target;
    private View changePwdView;

    public ChangePwdActivity_ViewBinding(final ChangePwdActivity changePwdActivity, View view) {
        super(changePwdActivity, view);
        this.target = changePwdActivity;
        // Each findRequiredViewAsType both finds and type-checks the view, throwing with the
        // quoted field name when the ID is absent or the view is of another class.
        changePwdActivity.etEmail = Utils.findRequiredViewAsType(view, R.id.etEmail, "field 'etEmail'", ClearableEditText.class);
        changePwdActivity.etPassword = Utils.findRequiredViewAsType(view, R.id.etPassword, "field 'etPassword'", ClearableEditText.class);
        changePwdActivity.llPassword = Utils.findRequiredViewAsType(view, R.id.llPassword, "field 'llPassword'", LinearLayout.class);
        changePwdActivity.etConfirmPwd = Utils.findRequiredViewAsType(view, R.id.etConfirmPwd, "field 'etConfirmPwd'", ClearableEditText.class);
        changePwdActivity.llConfirmPwd = Utils.findRequiredViewAsType(view, R.id.llConfirmPwd, "field 'llConfirmPwd'", LinearLayout.class);
        // The button view is fetched once and shared between the field cast and the listener.
        View changePwd = Utils.findRequiredView(view, R.id.tvChangePwd, "field 'tvChangePwd' and method 'onChangePwdBtnClick'");
        changePwdActivity.tvChangePwd = Utils.castView(changePwd, R.id.tvChangePwd, "field 'tvChangePwd'", TextView.class);
        this.changePwdView = changePwd;
        // The listener ignores the clicked view and calls the no-argument handler.
        changePwd.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                changePwdActivity.onChangePwdBtnClick();
            }
        });
    }
}

/*
 * Finds FindBackActivity's two text views, stores them in its fields and sends their clicks to the
 * matching handlers. Each view is looked up once, cast to TextView and also kept in a field here.
 * DebouncingOnClickListener ignores a click that comes right after another, so a quick double tap
 * opens one screen rather than two.
 */
package co.melrenex.pinkbird.activity;

import android.view.View;
import android.widget.TextView;

import co.melrenex.pinkbird.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FindBackActivity_ViewBinding extends BaseActivity_ViewBinding {
    private FindBackActivity target;
    private View resetPwdView;
    private View findAccountView;

    public FindBackActivity_ViewBinding(final FindBackActivity target, View source) {
        super(target, source);
        this.target = target;
        // The description names both the field and the method, so an error for a missing view says
        // what needed it.
        View resetView = Utils.findRequiredView(source, R.id.tv_reset_pwd, "field 'tvResetPwd' and method 'onTvResetPwdClicked'");
        target.tvResetPwd = Utils.castView(resetView, R.id.tv_reset_pwd, "field 'tvResetPwd'", TextView.class);
        this.resetPwdView = resetView;
        resetView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onTvResetPwdClicked();
            }
        });
        View findView = Utils.findRequiredView(source, R.id.tv_find_device_account, "field 'tvFindDeviceAccount' and method 'onTvFindDeviceAccountClicked'");
        target.tvFindDeviceAccount = Utils.castView(findView, R.id.tv_find_device_account, "field 'tvFindDeviceAccount'", TextView.class);
        this.findAccountView = findView;
        findView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onTvFindDeviceAccountClicked();
            }
        });
    }
}

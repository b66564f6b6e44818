/*
 * Account-recovery menu with two choices: one opens DeviceAccountActivity to list the accounts
 * tied to this device, the other opens ResetPwdActivity. The title is set in onCreate, and the two
 * click handlers are attached through the @OnClick bindings.
 */
package co.melrenex.pinkbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;

public class FindBackActivity extends BaseActivity {
    @BindView(R.id.tv_reset_pwd)
    TextView tvResetPwd;
    @BindView(R.id.tv_find_device_account)
    TextView tvFindDeviceAccount;

    @Override
    int getLayoutId() {
        return R.layout.activity_find_back;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarTitleTv.setText(R.string.find_password);
    }

    @OnClick(R.id.tv_find_device_account)
    void onTvFindDeviceAccountClicked() {
        startActivity(new Intent(this, DeviceAccountActivity.class));
    }

    @OnClick(R.id.tv_reset_pwd)
    void onTvResetPwdClicked() {
        startActivity(new Intent(this, ResetPwdActivity.class));
    }
}

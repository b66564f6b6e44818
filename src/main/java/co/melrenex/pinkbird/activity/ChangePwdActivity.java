/*
 * Change-password screen: checks the email, new password and confirmation locally and, only if
 * they pass, sends a reset request through ApiClient with an ApiCallback for the result.
 */
package co.melrenex.pinkbird.activity;

import co.melrenex.pinkbird.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.api.ApiClient;
import app.util.UiHelper;
import co.melrenex.pinkbird.net.response.ApiCallback;
import co.melrenex.pinkbird.net.response.ResetResponse;
import co.melrenex.pinkbird.view.ClearableEditText;

public class ChangePwdActivity extends BaseActivity {
    @BindView(R.id.etEmail)
    ClearableEditText etEmail;
    @BindView(R.id.etPassword)
    ClearableEditText etPassword;
    @BindView(R.id.llPassword)
    LinearLayout llPassword;
    @BindView(R.id.etConfirmPwd)
    ClearableEditText etConfirmPwd;
    @BindView(R.id.llConfirmPwd)
    LinearLayout llConfirmPwd;
    @BindView(R.id.tvChangePwd)
    TextView tvChangePwd;

    @OnClick(R.id.tvChangePwd)
    void onChangePwdBtnClick() {
        String email = etEmail.getText().toString();
        String pwd = etPassword.getText().toString();
        String confirmPwd = etConfirmPwd.getText().toString();

        // Any empty field stops with a toast before the match check; text of only spaces counts as
        // filled, since TextUtils.isEmpty tests length.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
            UiHelper.showToast(getString(R.string.hint_fill_all_fields), false);
            return;
        }

        // An exact, case-sensitive comparison: "abc1" and "Abc1" differ and show the mismatch
        // toast.
        if (!TextUtils.equals(pwd, confirmPwd)) {
            UiHelper.showToast(getString(R.string.pwd_mismatch), false);
            return;
        }

        // The first argument is what encodeCredentials returns for the email and password, the
        // second is the confirmation text.
        ApiClient.getInstance().resetPassword(encodeCredentials(email, pwd), confirmPwd, new ApiCallback<ResetResponse>() {
            @Override
            public void onSuccess(ResetResponse response) {

            }

            @Override
            public void onError(int errorCode, String apiMessage) {

            }

            @Override
            public void onFailure() {

            }
        });

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Views are bound in super.onCreate, so the title can only be set after it.
        toolbarTitleTv.setText(R.string.change_password);
    }

    private String encodeCredentials(String email, String pwd) {
        return null;
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_change_pwd;
    }
}

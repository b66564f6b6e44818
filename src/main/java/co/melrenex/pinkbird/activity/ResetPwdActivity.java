/*
 * Screen for a two-step forgotten-password flow backed by AWSMobileClient. The send-email button
 * asks the service to mail a verification code. Once all four fields are filled and the passwords
 * match, the reset button sends the code and new password with a ForgotPasswordCallback. Service
 * replies arrive in callbacks and reach the views through runOnUiThread. Errors from both steps go
 * to showError, and one progressDialog field tracks the current loading dialog.
 */
package co.melrenex.pinkbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;

import app.constants.RotatingLoadingDialog;
import app.util.UiHelper;

import co.melrenex.pinkbird.view.ClearableEditText;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.results.ForgotPasswordResult;
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;

public class ResetPwdActivity extends BaseActivity {
    @BindView(R.id.et_email)
    ClearableEditText etEmail;
    @BindView(R.id.ll_email)
    LinearLayout llEmail;
    @BindView(R.id.et_verify_code)
    ClearableEditText etVerifyCode;
    @BindView(R.id.tv_send_email)
    TextView tvSendEmail;
    @BindView(R.id.ll_verify_code)
    LinearLayout llVerifyCode;
    @BindView(R.id.et_password)
    ClearableEditText etPassword;
    @BindView(R.id.ll_password)
    LinearLayout llPassword;
    @BindView(R.id.et_confirm_pwd)
    ClearableEditText etConfirmPwd;
    @BindView(R.id.ll_confirm_pwd)
    LinearLayout llConfirmPwd;
    @BindView(R.id.tv_reset_pwd)
    TextView tvResetPwd;
    /**
     * Null until the first reset request; each showProgressDialog call dismisses the old dialog
     * and then replaces it.
     */
    private RotatingLoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarTitleTv.setText(R.string.reset_password);
        // Fills in the email when the launching intent carries an "email" extra; otherwise the
        // field is left empty.
        if (getIntent().hasExtra("email")) {
            etEmail.setText(getIntent().getStringExtra("email"));
        }
    }

    /**
     * Returns false and shows a single toast if any of the four fields is empty; matching
     * passwords is checked by the caller.
     */
    private boolean hasAllInputs() {
        final String email = etEmail.getText().toString();
        final String verifyCode = etVerifyCode.getText().toString();
        final String password = etPassword.getText().toString();
        final String confirmPwd = etConfirmPwd.getText().toString();

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(verifyCode)
                || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPwd)) {
           UiHelper.showToast(getString(R.string.hint_fill_all_fields), false);
            return false;
        }

        return true;
    }

    @OnClick(R.id.tv_reset_pwd)
    void onResetPwdBtnClicked() {
        if(!hasAllInputs()) {
            return;
        }

        final String email = etEmail.getText().toString();
        final String verifyCode = etVerifyCode.getText().toString();
        final String password = etPassword.getText().toString();
        final String confirmPwd = etConfirmPwd.getText().toString();

        // TextUtils.equals compares contents, so "abc" and "abc" pass, while "abc" and "abd" stop
        // here with the mismatch toast.
        if(!TextUtils.equals(password, confirmPwd)) {
            UiHelper.showToast(getString(R.string.pwd_mismatch), false);
            return;
        }

        // Shown before the async call; ForgotPasswordResultTask or showError dismisses it.
        showProgressDialog();
        // The email is not part of this request; it travels in the callback so a successful reset
        // can hand it to the login screen.
        AWSMobileClient.getInstance().confirmForgotPassword(confirmPwd, verifyCode, new ForgotPasswordCallback(this, email));
    }

    @OnClick(R.id.tv_send_email)
    void onSendEmailBtnClicked() {
        final String email = etEmail.getText().toString();
        if(TextUtils.isEmpty(email)) {
            UiHelper.showToast(getString(R.string.fill_in_email), false);
        } else if (!email.contains("@")) {
            UiHelper.showToast(getString(R.string.hint_invalid_email), false);
        } else {
            requestPasswordReset(email);
        }
    }

    /**
     * Asks the service to send a reset code to the email. CONFIRMATION_CODE is the expected state
     * and shows a code-sent toast; any other state shows a generic toast.
     */
    private void requestPasswordReset(String email) {
         AWSMobileClient.getInstance().forgotPassword(email, new Callback<ForgotPasswordResult>() {

             @Override
             public void onResult(final ForgotPasswordResult result) {
                 dismissProgressDialog();
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         Log.d(className, "forgot password state: " + result.getState());
                         switch (result.getState()) {
                             case CONFIRMATION_CODE:
                                 UiHelper
                                         .showToast(getString(R.string.verification_code_sent), false);
                                 break;

                             default:
                                 UiHelper.showToast("un-supported forgot password state", false);
                         }
                     }
                 });

             }

             @Override
             public void onError(final Exception e) {
                 // Errors take the same path as confirmation errors, so an unknown user shows the
                 // account-not-found toast.
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         showError(e);
                     }
                 });
             }

         });
    }

    /**
     * Package-visible so ForgotPasswordErrorTask can call it, and it must run on the UI thread
     * because it touches the dialog and toasts. The two known Cognito exceptions map to localized
     * messages; any other exception falls back to its own message.
     */
    final void showError(final Exception e) {
        dismissProgressDialog();
        Log.e(className, "dispatchError: ", e);
        if(e instanceof CodeMismatchException) {
            UiHelper.showToast(getString(R.string.wrong_verification_code), false);
        } else if(e instanceof UserNotFoundException) {
            UiHelper.showToast(getString(R.string.account_not_found), false);
        } else {
            UiHelper.showToast(e.getMessage(), false);
        }
    }

    /**
     * Does nothing while progressDialog is null, so callers may use it whether or not a dialog was
     * shown.
     */
    final void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        dismissProgressDialog();
        progressDialog = new RotatingLoadingDialog(ResetPwdActivity.this);
        progressDialog.show();
    }

    /**
     * Opens the login screen with the email as an extra, then finishes this activity so Back does
     * not return to the reset form.
     */
    final void navigateToLogin(String email) {
        final Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
        intent.putExtra("email", email);
        startActivity(intent);
        finish();
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_reset_pwd;
    }

}

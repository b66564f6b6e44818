/*
 * Reads the typed address and password, checks them on the spot, then passes sign-in to
 * AccountBindManager with this activity as its callback. The callback shows a loading dialog when
 * a request starts and removes it when the request completes, and both steps are posted to the UI
 * thread. onSignedIn opens RecoveryActivity, while onLinked only closes this screen.
 */
package co.melrenex.pinkbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import co.melrenex.pinkbird.R;

import app.constants.RotatingLoadingDialog;
import app.util.AccountBindManager;
import app.util.UiHelper;

/**
 * Signs in to an existing e-mail account (extra "email" fills the address); a signed-in user goes
 * on to RecoveryActivity, which pulls her data.
 */
public class LoginActivity extends BaseActivity implements AccountBindManager.BindCallback {
    /**
     * At most one dialog is kept. A new request start replaces it, and completion or onDestroy
     * dismisses it.
     */
    private RotatingLoadingDialog progressDialog;

    @Override
    int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarTitleTv.setText(R.string.email_login);
        if (getIntent().hasExtra("email")) {
            ((EditText) findViewById(R.id.et_email)).setText(getIntent().getStringExtra("email"));
        }
        findViewById(R.id.tv_login).setOnClickListener(v -> onLoginBtnClick());
        findViewById(R.id.tvRestPassword).setOnClickListener(v -> startActivity(new Intent(this, FindBackActivity.class)));
        // Finishing here means back from LinkActivity does not return to this login screen.
        findViewById(R.id.tvLinkBtn).setOnClickListener(v -> {
            startActivity(new Intent(this, LinkActivity.class));
            finish();
        });
    }

    /**
     * An invalid address or an empty password only shows a toast.
     */
    private void onLoginBtnClick() {
        String email = ((TextView) findViewById(R.id.et_email)).getText().toString();
        String password = ((TextView) findViewById(R.id.et_password)).getText().toString();
        // Uses LinkActivity's address check, so both screens accept the same addresses.
        if (!LinkActivity.isValidEmail(email)) {
            UiHelper.showToast(getString(R.string.err_invalid_email), false);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            UiHelper.showToast(getString(R.string.err_space), false);
            return;
        }
        // Not "verified": the account must already be linked, else hasnot_linked_desc is shown.
        AccountBindManager.getInstance(this).checkLinkAndSignIn(this, 4, email, password, this, false);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes, so the dialog does not outlive the activity.
        dismissLoading();
        super.onDestroy();
    }

    public void onRequestStart() {
        runOnUiThread(() -> {
            // Any earlier dialog is dismissed first, so repeated starts never stack two, and a
            // finishing activity gets no new one.
            dismissLoading();
            if (!isFinishing()) {
                progressDialog = new RotatingLoadingDialog(this);
                progressDialog.show();
            }
        });
    }

    public void onComplete() {
        runOnUiThread(this::dismissLoading);
    }

    private void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void onSignedIn(String email, int loginType) {
        startActivity(new Intent(this, RecoveryActivity.class));
        finish();
    }

    public void onLinked(String email, int loginType) {
        finish();
    }
}

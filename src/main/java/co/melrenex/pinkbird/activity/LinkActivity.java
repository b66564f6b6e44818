/*
 * Sign-in and account-link screen for email and password, Facebook or Google. Each path signs out
 * the other providers, and credentials then go to AccountBindManager with a bind type (1 Facebook,
 * 3 Google, 4 email) and this activity as its BindCallback. The manager's onRequestStart and
 * onComplete open and close the loading dialog. onLinked just closes the screen, while onSignedIn
 * moves on to RecoveryActivity. A social login also stores the returned name and avatar locally
 * and records them as pending values for PeriodSyncManager.
 */
package co.melrenex.pinkbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.ProfileRepositoryKt;
import co.melrenex.pinkbird.view.ClearableEditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputEditText;

import analytics.AnalyticsLogger;
import app.constants.RotatingLoadingDialog;
import app.period.sync.PeriodSyncManager;
import app.util.AccountBindManager;
import app.util.GoogleSignInHelper;
import app.util.SignInAccountCallback;
import app.util.UiHelper;

import facebook.FacebookLoginCallback;
import facebook.FacebookLoginHelper;

import app.login.GoogleLoginCallback;

public class LinkActivity extends BaseActivity implements AccountBindManager.BindCallback {
    @BindView(R.id.ll_email)
    LinearLayout llEmail;
    @BindView(R.id.tv_facebook)
    TextView tvFacebook;
    @BindView(R.id.tv_google_plus)
    TextView tvGooglePlus;
    @BindView(R.id.et_email)
    ClearableEditText etEmail;
    @BindView(R.id.et_password)
    TextInputEditText etPassword;
    @BindView(R.id.tv_forget)
    TextView tvForget;
    @BindView(R.id.ll_password)
    LinearLayout llPassword;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    private FacebookLoginHelper facebookLogin;
    private GoogleSignInHelper googleLogin;
    private MaterialDialog loadingDialog;
    /**
     * Current loading dialog, replaced or dismissed only inside UI-thread runnables from
     * showLoading and dismissLoading.
     */
    private RotatingLoadingDialog progressDialog;
    /**
     * On error, the dialog is closed and the message is toasted. On success, the name is recorded,
     * a link is requested with bind type 1, userId and then accountId, the profile is saved and an
     * event is logged.
     */
    private FacebookLoginCallback facebookCallback = new FacebookLoginCallback() {
        public void onError(String err) {
            LinkActivity.this.dismissLoading();
            UiHelper.showToast(err, false);
        }

        public void onSuccess(String accountId, String userId, String name, String iconUrl) {
            AccountBindManager.getInstance(LinkActivity.this).setAccountEmail(name);
            AccountBindManager.getInstance(LinkActivity.this).checkAndLinkAccount(LinkActivity.this, 1, userId, accountId, LinkActivity.this, true);
            LinkActivity.this.saveProfile(name, iconUrl);
            AnalyticsLogger.logEventSimple(LinkActivity.this, "Page_Profile_SaveData_CreateAccount_Succ");
        }
    };
    /**
     * Google counterpart using bind type 3, the account id and its id token. onSignInFinished
     * closes the dialog on any outcome.
     */
    private GoogleLoginCallback googleCallback = new SignInAccountCallback() {
        public void onError(String err) {
            LinkActivity.this.dismissLoading();
            UiHelper.showToast(err, false);
        }

        public void onSignInAccount(GoogleSignInAccount account) {
            AccountBindManager.getInstance(LinkActivity.this).setPhone(account.getEmail());
            AccountBindManager.getInstance(LinkActivity.this).checkAndLinkAccount(LinkActivity.this, 3, account.getId(), account.getIdToken(), LinkActivity.this, true);
            // A missing photo URL becomes "", so saveProfile skips the avatar.
            LinkActivity.this.saveProfile(account.getDisplayName(), account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
            AnalyticsLogger.logEventSimple(LinkActivity.this, "Page_Profile_SaveData_CreateAccount_Succ");
        }

        @Override
        public void onSignInResult(String idToken, String name, String email, String photo) {

        }

        public void onSignInFinished(boolean result) {
            LinkActivity.this.dismissLoading();
        }
    };

    private boolean validateInput() {
        final String email = this.etEmail.getText().toString();
        final String password = this.etPassword.getText().toString();
        if (!TextUtils.isEmpty(email) && isValidEmail(email)) {
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                return true;
            } else {
                UiHelper.showToast(this.getString(R.string.err_space), false);
                return false;
            }
        } else {
            UiHelper.showToast(this.getString(R.string.err_invalid_email), false);
            return false;
        }
    }

    /**
     * Signs out of Google before starting the Facebook flow. Exceptions are only logged.
     */
    private void loginWithFacebook() {
        try {
            this.googleLogin.signOut();
            this.showLoading();
            this.facebookLogin.logIn(this.facebookCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirror of the Facebook flow: signs out of Facebook before starting Google sign-in.
     */
    private void loginWithGoogle() {
        try {
            this.facebookLogin.signOut();
            this.showLoading();
            this.googleLogin.signIn(this.googleCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null or empty values are skipped. Each non-empty value updates the local profile and is
     * stored as a pending value under the key the sync manager supplies.
     */
    private void saveProfile(String nick, String icon) {
        String key;
        if (!TextUtils.isEmpty(nick)) {
            ProfileRepositoryKt.updateNickName(ProfileRepository.INSTANCE, nick);
            PeriodSyncManager manager = PeriodSyncManager.INSTANCE;
            key = manager.getNicknameKey();
            manager.putPendingValue(key, nick);
        }

        if (!TextUtils.isEmpty(icon)) {
            ProfileRepositoryKt.updateAvatar(ProfileRepository.INSTANCE, icon);
            PeriodSyncManager manager = PeriodSyncManager.INSTANCE;
            key = manager.getIconKey();
            manager.putPendingValue(key, icon);
        }

    }

    /**
     * Opens RecoveryActivity and closes this screen, so Back does not return here.
     */
    public void onSignedIn(String newAccountId, int bindType) {
        this.startActivity(new Intent(this, RecoveryActivity.class));
        this.finish();
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_link;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 goes to the Google helper. Codes 200 and 201 retry email sign-in with
        // the fields' current text.
        switch (requestCode) {
            case 101:
                this.googleLogin.handleActivityResult(requestCode, resultCode, data);
                break;

            case 200:
            case 201:
                String email = this.etEmail.getText().toString();
                String password = this.etPassword.getText().toString();
                // -1 is Activity.RESULT_OK; any other result leaves the retry out.
                if (resultCode == -1) {
                    AccountBindManager.getInstance(this).checkLinkAndSignIn(this, 4, email, password, this, true);
                }
                break;

            // Every other request code is passed to the Facebook helper.
            default:
                this.facebookLogin.handleActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarTitleTv.setText(R.string.email_login);
        this.facebookLogin = new FacebookLoginHelper(this);
        this.googleLogin = new GoogleSignInHelper(this, "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
        // A caller can pre-fill the email field through the "email" extra.
        if (this.getIntent().hasExtra("email")) {
            String email = this.getIntent().getStringExtra("email");
            this.etEmail.setText(email);
        }

        this.tvLogin.setText(R.string.sign_in_unified);
    }

    protected void onDestroy() {
        // Both dialogs are closed before the activity is destroyed, so no dialog window outlives
        // it.
        this.dismissLoading();
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        super.onDestroy();
    }

    @OnClick({R.id.tv_facebook, R.id.tv_google_plus})
    void onExternalLoginIconClicked(View source) {
        switch (source.getId()) {
            case R.id.tv_facebook:
                this.loginWithFacebook();
                break;

            case R.id.tv_google_plus:
                this.loginWithGoogle();
                break;
        }

    }

    @OnClick(R.id.tv_login)
    void onLoginBtnClick() {
        if (this.validateInput()) {
            // Both social sessions are signed out so that only the email credentials are used.
            this.googleLogin.signOut();
            this.facebookLogin.signOut();
            this.loginWithEmail(this.etEmail.getText().toString(), this.etPassword.getText().toString());
        }

    }

    /**
     * Callable from any thread. runOnUiThread runs the block at once on the UI thread and
     * otherwise posts it there.
     */
    private void dismissLoading() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (LinkActivity.this.progressDialog != null) {
                    LinkActivity.this.progressDialog.dismiss();
                }

            }
        });
    }

    public static boolean isValidEmail(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    private void loginWithEmail(String account, String password) {
        // Uses bind type 4, the same one the RESULT_OK retry in onActivityResult uses.
        AccountBindManager.getInstance(this).checkLinkAndSignIn(this, 4, account, password, this, true);
    }

    private void showLoading() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Since this already runs on the UI thread, the dismiss happens immediately, so
                // the old dialog closes before a new one is shown. No dialog is created for an
                // activity that is finishing.
                LinkActivity.this.dismissLoading();
                if (!LinkActivity.this.isFinishing()) {
                    LinkActivity.this.progressDialog = new RotatingLoadingDialog(LinkActivity.this);
                    LinkActivity.this.progressDialog.show();
                }

            }
        });
    }

    /**
     * A successful link only closes this screen.
     */
    public void onLinked(String newAccountId, int bindType) {
        this.finish();
    }

    /**
     * The bind manager's request start and end drive the loading dialog.
     */
    public void onRequestStart() {
        this.showLoading();
    }

    public void onComplete() {
        this.dismissLoading();
    }

    @OnClick(R.id.tv_forget)
    void onForgetBtnClick() {
        this.startActivity(new Intent(this, FindBackActivity.class));
    }
}

/*
 * Binds LinkActivity's eight view fields and attaches click handlers to four of them. Both social
 * icons forward the clicked view to onExternalLoginIconClicked, which chooses a provider by view
 * id. The login and forgot-password views call their own handlers. DebouncingOnClickListener
 * ignores a click that follows right after another, so a double tap starts one flow. Each required
 * lookup fails with an error naming the field or method when the view is missing.
 */
package co.melrenex.pinkbird.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.ClearableEditText;

import com.google.android.material.textfield.TextInputEditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LinkActivity_ViewBinding extends BaseActivity_ViewBinding {
    private LinkActivity target;
    private View facebookView;
    private View googlePlusView;
    private View loginView;
    private View forgetView;

    public LinkActivity_ViewBinding(final LinkActivity target, View source) {
        super(target, source);
        this.target = target;
        View facebook = Utils.findRequiredView(source, R.id.tv_facebook, "field 'tvFacebook' and method 'onExternalLoginIconClicked'");
        target.tvFacebook = Utils.castView(facebook, R.id.tv_facebook, "field 'tvFacebook'", TextView.class);
        this.facebookView = facebook;
        // Passes the clicked view so the shared handler can tell which icon was pressed.
        facebook.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onExternalLoginIconClicked(clicked);
            }
        });
        View googlePlus = Utils.findRequiredView(source, R.id.tv_google_plus, "field 'tvGooglePlus' and method 'onExternalLoginIconClicked'");
        target.tvGooglePlus = Utils.castView(googlePlus, R.id.tv_google_plus, "field 'tvGooglePlus'", TextView.class);
        this.googlePlusView = googlePlus;
        googlePlus.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onExternalLoginIconClicked(clicked);
            }
        });
        // Inputs and their containers get no listener; they are only looked up and type-checked.
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", ClearableEditText.class);
        target.llEmail = Utils.findRequiredViewAsType(source, R.id.ll_email, "field 'llEmail'", LinearLayout.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", TextInputEditText.class);
        target.llPassword = Utils.findRequiredViewAsType(source, R.id.ll_password, "field 'llPassword'", LinearLayout.class);
        View login = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onLoginBtnClick'");
        target.tvLogin = Utils.castView(login, R.id.tv_login, "field 'tvLogin'", TextView.class);
        this.loginView = login;
        // A tap on login runs onLoginBtnClick, which validates the fields before any sign-in
        // starts.
        login.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onLoginBtnClick();
            }
        });
        View forget = Utils.findRequiredView(source, R.id.tv_forget, "field 'tvForget' and method 'onForgetBtnClick'");
        target.tvForget = Utils.castView(forget, R.id.tv_forget, "field 'tvForget'", TextView.class);
        this.forgetView = forget;
        // A tap on the forgot-password text opens FindBackActivity through onForgetBtnClick.
        forget.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onForgetBtnClick();
            }
        });
    }
}

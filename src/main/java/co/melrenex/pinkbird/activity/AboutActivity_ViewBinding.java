/*
 * Butter Knife view binding for AboutActivity: after the base class binds the toolbar views, it
 * assigns the activity's text-view fields and routes clicks on the two links and the logo to
 * AboutActivity.onClick. Each listener is a DebouncingOnClickListener, so clicks in quick
 * succession are dropped before reaching onClick.
 */
package co.melrenex.pinkbird.activity;

import co.melrenex.pinkbird.R;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding extends BaseActivity_ViewBinding {
    private AboutActivity target;
    private View disclaimerView;
    private View userAgreementView;
    private View clickView;

    public AboutActivity_ViewBinding(final AboutActivity aboutActivity, View view) {
        super(aboutActivity, view);
        this.target = aboutActivity;
        // findRequiredView fails with an exception naming the quoted field or method when the ID
        // is missing from the layout, so every bound view must exist.
        aboutActivity.appInfoTv = Utils.findRequiredViewAsType(view, R.id.app_info_tv, "field 'appInfoTv'", TextView.class);
        View disclaimer = Utils.findRequiredView(view, R.id.disclaimer_tv, "field 'disclaimerTv' and method 'onClick'");
        // The view is found once, then cast for the field and kept for the click listener;
        // castView checks that it is a TextView.
        aboutActivity.disclaimerTv = Utils.castView(disclaimer, R.id.disclaimer_tv, "field 'disclaimerTv'", TextView.class);
        this.disclaimerView = disclaimer;
        disclaimer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                aboutActivity.onClick(v);
            }
        });
        View userAgreement = Utils.findRequiredView(view, R.id.user_agreement_tv, "field 'userAgreementTv' and method 'onClick'");
        aboutActivity.userAgreementTv = Utils.castView(userAgreement, R.id.user_agreement_tv, "field 'userAgreementTv'", TextView.class);
        this.userAgreementView = userAgreement;
        userAgreement.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                aboutActivity.onClick(v);
            }
        });
        this.clickView = Utils.findRequiredView(view, R.id.ivLogo, "method 'onClick'");
        this.clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                aboutActivity.onClick(v);
            }
        });
    }
}

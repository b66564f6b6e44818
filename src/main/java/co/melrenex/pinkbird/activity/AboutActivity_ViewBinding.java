package co.melrenex.pinkbird.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding extends BaseActivity_ViewBinding {
    private AboutActivity target;
    private View disclaimerView;
    private View userAgreementView;
    private View clickView;

    /**
     * The base binding runs first, then this screen's views. Every click listener below forwards
     * to the single onClick, which switches on the view id.
     */
    public AboutActivity_ViewBinding(final AboutActivity aboutActivity, View view) {
        super(aboutActivity, view);
        this.target = aboutActivity;
        aboutActivity.appInfoTv = Utils.findRequiredViewAsType(view, 2131361887, "field 'appInfoTv'", TextView.class);
        // Found once, then used both as the field and as the click target.
        View disclaimer = Utils.findRequiredView(view, 2131362019, "field 'disclaimerTv' and method 'onClick'");
        aboutActivity.disclaimerTv = Utils.castView(disclaimer, 2131362019, "field 'disclaimerTv'", TextView.class);
        this.disclaimerView = disclaimer;
        disclaimer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                aboutActivity.onClick(v);
            }
        });
        View userAgreement = Utils.findRequiredView(view, 2131362836, "field 'userAgreementTv' and method 'onClick'");
        aboutActivity.userAgreementTv = Utils.castView(userAgreement, 2131362836, "field 'userAgreementTv'", TextView.class);
        this.userAgreementView = userAgreement;
        userAgreement.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                aboutActivity.onClick(v);
            }
        });
        // Bound only as a click target; no field receives this view.
        this.clickView = Utils.findRequiredView(view, 2131362171, "method 'onClick'");
        this.clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                aboutActivity.onClick(v);
            }
        });
    }
}

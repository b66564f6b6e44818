package co.melrenex.pinkbird.activity;

import android.view.View;
import android.widget.TextView;

import app.viewbinding.DebouncedClickListener;
import app.viewbinding.ViewBindingUtils;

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
        aboutActivity.appInfoTv = ViewBindingUtils.findRequiredViewAsType(view, 2131361887, "field 'appInfoTv'", TextView.class);
        // Found once, then used both as the field and as the click target.
        View disclaimer = ViewBindingUtils.findRequiredView(view, 2131362019, "field 'disclaimerTv' and method 'onClick'");
        aboutActivity.disclaimerTv = ViewBindingUtils.castView(disclaimer, 2131362019, "field 'disclaimerTv'", TextView.class);
        this.disclaimerView = disclaimer;
        disclaimer.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void doClick(View v) {
                aboutActivity.onClick(v);
            }
        });
        View userAgreement = ViewBindingUtils.findRequiredView(view, 2131362836, "field 'userAgreementTv' and method 'onClick'");
        aboutActivity.userAgreementTv = ViewBindingUtils.castView(userAgreement, 2131362836, "field 'userAgreementTv'", TextView.class);
        this.userAgreementView = userAgreement;
        userAgreement.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void doClick(View v) {
                aboutActivity.onClick(v);
            }
        });
        // Bound only as a click target; no field receives this view.
        this.clickView = ViewBindingUtils.findRequiredView(view, 2131362171, "method 'onClick'");
        this.clickView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void doClick(View v) {
                aboutActivity.onClick(v);
            }
        });
    }
}

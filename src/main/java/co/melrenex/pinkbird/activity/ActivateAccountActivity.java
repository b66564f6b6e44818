/*
 * Shows the email passed in the "email" intent extra and opens a DismissDialogFragment when the
 * account row is tapped.
 */
package co.melrenex.pinkbird.activity;

import co.melrenex.pinkbird.R;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.constants.DismissDialogFragment;

public class ActivateAccountActivity extends BaseActivity {
    @BindView(R.id.tvAccountLabel)
    TextView tvAccountLabel;
    @BindView(R.id.account_tv)
    TextView accountTv;
    @BindView(R.id.account_layout)
    LinearLayout accountLayout;

    private String email;

    @OnClick(R.id.account_layout)
    void onAccountItemClick() {
        showActivatedDialog();
    }

    private void showActivatedDialog() {
        // The fragment is added under the tag "activatedDialog" through the support fragment
        // manager.
        new DismissDialogFragment().show(getSupportFragmentManager(), "activatedDialog");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Views are bound inside super.onCreate, so accountTv is usable from here on.
        super.onCreate(bundle);

        // A missing extra gives null, which TextView.setText shows as empty text.
        email = getIntent().getStringExtra("email");
        toolbarTitleTv.setText(getString(R.string.activate_account));
        accountTv.setText(email);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_activate_account;
    }
}

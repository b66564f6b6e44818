package co.melrenex.pinkbird.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.constants.DismissDialogFragment;

public class ActivateAccountActivity extends BaseActivity {
    @BindView(2131362647)
    TextView tvAccountLabel;
    @BindView(2131361842)
    TextView accountTv;
    @BindView(2131361841)
    LinearLayout accountLayout;

    private String email;

    /**
     * Bound to the whole account row, not just its text.
     */
    @OnClick(2131361841)
    void onAccountItemClick() {
        showActivatedDialog();
    }

    private void showActivatedDialog() {
        // Each call shows a new dialog under the tag activatedDialog.
        new DismissDialogFragment().show(getSupportFragmentManager(), "activatedDialog");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Null when the starting intent carries no email extra; the text view then shows nothing.
        email = getIntent().getStringExtra("email");
        toolbarTitleTv.setText(getString(2131951649));
        accountTv.setText(email);
    }

    @Override
    int getLayoutId() {
        return 2131558429;
    }
}

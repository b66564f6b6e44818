/*
 * Butter Knife view binding for ActivateAccountActivity: binds its two text views and the account
 * row, and forwards clicks on the row to onAccountItemClick through a DebouncingOnClickListener.
 */
package co.melrenex.pinkbird.activity;

import co.melrenex.pinkbird.R;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ActivateAccountActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ActivateAccountActivity target;
    private View accountLayoutView;

    public ActivateAccountActivity_ViewBinding(final ActivateAccountActivity activateAccountActivity, View view) {
        // The base constructor binds toolbar and toolbarTitleTv first.
        super(activateAccountActivity, view);
        this.target = activateAccountActivity;
        activateAccountActivity.tvAccountLabel = Utils.findRequiredViewAsType(view, R.id.tvAccountLabel, "field 'tvAccountLabel'", TextView.class);
        activateAccountActivity.accountTv = Utils.findRequiredViewAsType(view, R.id.account_tv, "field 'accountTv'", TextView.class);
        // The row is looked up once and used both for the cast field and for the listener, so a
        // missing ID fails with a message naming both the field and the method.
        View accountLayout = Utils.findRequiredView(view, R.id.account_layout, "field 'accountLayout' and method 'onAccountItemClick'");
        activateAccountActivity.accountLayout = Utils.castView(accountLayout, R.id.account_layout, "field 'accountLayout'", LinearLayout.class);
        this.accountLayoutView = accountLayout;
        accountLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activateAccountActivity.onAccountItemClick();
            }
        });
    }
}

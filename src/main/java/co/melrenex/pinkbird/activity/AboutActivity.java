/*
 * About screen: shows the app name with its version and opens the privacy and user-agreement pages
 * in WebViewActivity, passing the page title and address as "title" and "url" extras.
 */
package co.melrenex.pinkbird.activity;

import co.melrenex.pinkbird.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.util.AppHelper;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.app_info_tv)
    TextView appInfoTv;
    @BindView(R.id.disclaimer_tv)
    TextView disclaimerTv;
    @BindView(R.id.user_agreement_tv)
    TextView userAgreementTv;

    @OnClick({R.id.disclaimer_tv, R.id.user_agreement_tv, R.id.ivLogo})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.disclaimer_tv:
                // context is the activity itself, set in BaseActivity.onCreate.
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.text_legal_privacy));
                intent.putExtra("url", "https://legal.example/privacy.html");
                startActivity(intent);
                break;
            case R.id.user_agreement_tv:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.text_user_agreement));
                intent.putExtra("url", "https://legal.example/use.html");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // super.onCreate inflates the layout and binds the views, so toolbarTitleTv and appInfoTv
        // can only be used after it.
        super.onCreate(bundle);
        toolbarTitleTv.setText(getString(R.string.text_about));
        // The version text comes from AppHelper.getVersionName for the context set by
        // BaseActivity.
        appInfoTv.setText(getString(R.string.app_name) + " " + AppHelper.getVersionName(context));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }
}

package co.melrenex.pinkbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.util.AppHelper;

public class AboutActivity extends BaseActivity {

    @BindView(2131361887)
    TextView appInfoTv;
    @BindView(2131362019)
    TextView disclaimerTv;
    @BindView(2131362836)
    TextView userAgreementTv;

    /**
     * One handler for every view the binding routes here. It dispatches on view id, and ids
     * without a case do nothing.
     */
    @OnClick({2131362019, 2131362836, 2131362171})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Same id as disclaimerTv in the binding; opens WebViewActivity with title and url
            // extras.
            case 2131362019:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", getString(2131952206));
                intent.putExtra("url", "https://legal.example/privacy.html");
                startActivity(intent);
                break;
            // Same id as userAgreementTv in the binding.
            case 2131362836:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", getString(2131952296));
                intent.putExtra("url", "https://legal.example/use.html");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // toolbarTitleTv is usable only after super.onCreate has bound the views.
        toolbarTitleTv.setText(getString(2131952187));
        appInfoTv.setText(getString(2131951663) + " " + AppHelper.getVersionName(context));
    }

    @Override
    protected int getLayoutId() {
        return 2131558428;
    }
}

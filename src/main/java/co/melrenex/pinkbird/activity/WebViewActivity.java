/*
 * Shows a web page with the toolbar title taken from the intent's "title" extra, and loads the
 * "url" extra into the bound WebView with a wide viewport.
 */
package co.melrenex.pinkbird.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;

import co.melrenex.pinkbird.R;

public class WebViewActivity extends BaseActivity {
    @BindView(R.id.web_view)
    WebView webview;

    @Override
    protected void onStart() {
        // This runs on every onStart, so each time the screen returns to the foreground the title
        // is reset and the URL is loaded again.
        super.onStart();
        toolbarTitleTv.setText(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");

        WebSettings webSettings = webview.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webview.loadUrl(url);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_web_view;
    }
}

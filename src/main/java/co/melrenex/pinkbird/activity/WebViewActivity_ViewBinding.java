/*
 * Fills WebViewActivity's webview field from the web_view id after the base bindings; the lookup
 * fails if the layout lacks that id or the view there is not a WebView.
 */
package co.melrenex.pinkbird.activity;

import android.view.View;
import android.webkit.WebView;

import co.melrenex.pinkbird.R;

import butterknife.internal.Utils;

public class WebViewActivity_ViewBinding extends BaseActivity_ViewBinding {
    private WebViewActivity target;

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        super(target, source);

        this.target = target;

        target.webview = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webview'", WebView.class);
    }

}

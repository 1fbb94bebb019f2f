/*
 * Builds the screen in code: the shared titled page from WebviewActivityPlus, then a WebView
 * filling the rest. The title starts as the extra or blank. The chrome client swaps in the page
 * title only when no extra title was given. Back walks the page history before leaving, and
 * onDestroy destroys the WebView and drops the reference.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a policy page (extra "url") under a title bar with a back button. The title is the extra
 * "title" when given, else the page's own title. It uses the system WebView, since it is opened
 * before the user has agreed to anything.
 */
public class PrivacyWebActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        TextView title = WebviewActivityPlus.titledPage(this, root);

        webView = new WebView(this);
        // A height of 0 with weight 1 gives the WebView all the space below the title bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        String fixedTitle = getIntent().getStringExtra("title");
        title.setText(fixedTitle == null ? "" : fixedTitle);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // An empty or missing extra title lets the page's title through; a null page title
                // is ignored.
                if (TextUtils.isEmpty(fixedTitle) && pageTitle != null) {
                    title.setText(pageTitle);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Nulled after destroy, so onBackPressed's null check stops it from touching a
            // destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}

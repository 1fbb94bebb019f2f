// Stand-in for X5 WebView (com.tencent.smtt) WebView: a FrameLayout holding an android.webkit.WebView, whose client events are
// handed to the X5-style clients; there is no X5 core (getX5WebViewExtension() is null).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import java.util.Map;

public class WebView extends FrameLayout {
    private final android.webkit.WebView web;

    public WebView(Context context) { this(context, null); }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Object getX5WebViewExtension() { return null; }

    public WebSettings getSettings() { return new WebSettings(web.getSettings()); }

    public void loadUrl(String url) { web.loadUrl(url); }
    public void loadUrl(String url, Map<String, String> headers) { web.loadUrl(url, headers); }
    public String getUrl() { return web.getUrl(); }
    public boolean canGoBack() { return web.canGoBack(); }
    public void goBack() { web.goBack(); }
    public void clearHistory() { web.clearHistory(); }
    public void stopLoading() { web.stopLoading(); }
    public void onPause() { web.onPause(); }
    public void onResume() { web.onResume(); }
    public void addJavascriptInterface(Object object, String name) { web.addJavascriptInterface(object, name); }

    @Override
    public void removeAllViews() { web.removeAllViews(); }

    public void setDownloadListener(DownloadListener listener) {
        web.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    public void setWebViewClient(WebViewClient client) {
        web.setWebViewClient(client == null ? new android.webkit.WebViewClient() : new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) { return client.shouldOverrideUrlLoading(WebView.this, url); }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) { client.onPageStarted(WebView.this, url, favicon); }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) { client.onPageFinished(WebView.this, url); }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
                return client.shouldInterceptRequest(WebView.this, new WebResourceRequest(request));
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error) {
                client.onReceivedError(WebView.this, new WebResourceRequest(request), new WebResourceError(error));
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
                // The android SslError is dropped and the client gets an empty SslError, whereas
                // X5 passes on the primary error and the certificate.
                client.onReceivedSslError(WebView.this, new SslErrorHandler(handler), new SslError());
            }
        });
    }

    public void setWebChromeClient(WebChromeClient client) {
        web.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) { client.onProgressChanged(WebView.this, newProgress); }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) { client.onReceivedTitle(WebView.this, title); }

            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage message) { return client.onConsoleMessage(new ConsoleMessage(message)); }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view, android.webkit.ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The android params are replaced by an empty FileChooserParams, so the client
                // never sees the accept types or the mode that X5 would give it.
                return client.onShowFileChooser(WebView.this, callback::onReceiveValue, new WebChromeClient.FileChooserParams());
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) { client.onShowCustomView(view, callback::onCustomViewHidden); }

            @Override
            public void onHideCustomView() { client.onHideCustomView(); }
        });
    }
}

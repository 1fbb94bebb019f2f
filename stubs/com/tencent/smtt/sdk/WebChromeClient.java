// Stand-in for X5 WebView (com.tencent.smtt) WebChromeClient: the browser events, handed on from android.webkit.WebChromeClient by WebView.
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

public class WebChromeClient {
    public static class FileChooserParams { }

    public void onProgressChanged(WebView view, int newProgress) { }
    public void onReceivedTitle(WebView view, String title) { }
    public boolean onConsoleMessage(ConsoleMessage message) { return false; }
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) { return false; }
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) { }
    public void onHideCustomView() { }
}

// Stand-in for X5 WebView (com.tencent.smtt) WebResourceError: over android.webkit.WebResourceError.
package com.tencent.smtt.export.external.interfaces;

public class WebResourceError {
    private final android.webkit.WebResourceError error;

    public WebResourceError(android.webkit.WebResourceError error) { this.error = error; }

    public CharSequence getDescription() { return error.getDescription(); }
}

// Stand-in for X5 WebView (com.tencent.smtt) WebResourceRequest: over android.webkit.WebResourceRequest.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public class WebResourceRequest {
    private final android.webkit.WebResourceRequest request;

    public WebResourceRequest(android.webkit.WebResourceRequest request) { this.request = request; }

    public Uri getUrl() { return request.getUrl(); }
}

// Stand-in for X5 WebView (com.tencent.smtt) IX5WebChromeClient.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}

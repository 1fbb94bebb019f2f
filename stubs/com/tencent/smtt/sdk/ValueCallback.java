// Stand-in for X5 WebView (com.tencent.smtt) ValueCallback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}

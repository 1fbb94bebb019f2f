// Stand-in for DP drama content (com.bytedance.sdk.dp) IDPElement: a video card (never delivered: cards answer no fill).
package com.bytedance.sdk.dp;

public interface IDPElement {
    String getTitle();
    String getUserName();
    void destroy();
}

// Stand-in for DP drama content (com.bytedance.sdk.dp) IDPElement: a video card (never delivered: cards answer no fill).
package com.bytedance.sdk.dp;

import android.view.View;

import java.util.Map;

public interface IDPElement {
    String getTitle();
    String getUserName();
    void destroy();
    /** The card's view, added to the row's container. */
    View getView();
    /** The card's raw data as delivered by the content server. */
    Map<String, Object> getApiDatas();
}

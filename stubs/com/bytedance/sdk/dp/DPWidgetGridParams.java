// Stand-in for DP drama content (com.bytedance.sdk.dp) DPWidgetGridParams: settings of the video grid page.
package com.bytedance.sdk.dp;

public class DPWidgetGridParams {
    public static DPWidgetGridParams obtain() { return new DPWidgetGridParams(); }

    /**
     * Everything is ignored here, listener included; DP applies them.
     */
    public DPWidgetGridParams listener(IDPGridListener listener) { return this; }
    public DPWidgetGridParams adListener(IDPAdListener adListener) { return this; }
    public DPWidgetGridParams adDrawCodeId(String codeId) { return this; }
    public DPWidgetGridParams nativeAdDrawCodeId(String codeId) { return this; }
}

// Stand-in for DP drama content (com.bytedance.sdk.dp) DPWidgetDrawParams: settings of the short-video draw page.
package com.bytedance.sdk.dp;

public class DPWidgetDrawParams {
    public static DPWidgetDrawParams obtain() { return new DPWidgetDrawParams(); }

    IDPDrawListener listener;

    public DPWidgetDrawParams listener(IDPDrawListener listener) { this.listener = listener; return this; }
    /**
     * This stub keeps only the listener and ignores the other settings, which DP applies to the
     * page.
     */
    public DPWidgetDrawParams adListener(IDPAdListener adListener) { return this; }
    public DPWidgetDrawParams adOffset(int offset) { return this; }
    public DPWidgetDrawParams bottomOffset(int offset) { return this; }
    public DPWidgetDrawParams titleTopMargin(int margin) { return this; }
    public DPWidgetDrawParams showGuide(boolean show) { return this; }
    public DPWidgetDrawParams hideClose(boolean hide, Object listener) { return this; }
}

// Stand-in for DP drama content (com.bytedance.sdk.dp) DPWidgetDramaDetailParams: which drama and episode a detail page opens.
package com.bytedance.sdk.dp;

public class DPWidgetDramaDetailParams {
    long id;
    int index = 1;
    DPDramaDetailConfig config;

    public static DPWidgetDramaDetailParams obtain() { return new DPWidgetDramaDetailParams(); }

    public DPWidgetDramaDetailParams id(long id) { this.id = id; return this; }
    public DPWidgetDramaDetailParams index(int index) { this.index = index; return this; }
    public DPWidgetDramaDetailParams detailConfig(DPDramaDetailConfig config) { this.config = config; return this; }
}

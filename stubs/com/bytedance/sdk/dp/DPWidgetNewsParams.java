// Stand-in for DP drama content (com.bytedance.sdk.dp) DPWidgetNewsParams: settings of the news page.
package com.bytedance.sdk.dp;

public class DPWidgetNewsParams {
    public static DPWidgetNewsParams obtain() { return new DPWidgetNewsParams(); }

    IDPNewsListener listener;

    public DPWidgetNewsParams listener(IDPNewsListener listener) { this.listener = listener; return this; }
    /**
     * This stub keeps only the listener and ignores these settings, which DP applies to the news
     * page.
     */
    public DPWidgetNewsParams allowDetailScreenOn(boolean allow) { return this; }
    public DPWidgetNewsParams adNewsListCodeId(String codeId) { return this; }
    public DPWidgetNewsParams adNewsFirstCodeId(String codeId) { return this; }
    public DPWidgetNewsParams adNewsSecondCodeId(String codeId) { return this; }
    public DPWidgetNewsParams adNewsDrawCodeId(String codeId) { return this; }
    public DPWidgetNewsParams adVideoFirstCodeId(String codeId) { return this; }
    public DPWidgetNewsParams adVideoSecondCodeId(String codeId) { return this; }
    public DPWidgetNewsParams adRelatedCodeId(String codeId) { return this; }
}

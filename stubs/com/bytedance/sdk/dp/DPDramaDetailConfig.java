// Stand-in for DP drama content (com.bytedance.sdk.dp) DPDramaDetailConfig: how a drama detail page behaves.
package com.bytedance.sdk.dp;

public class DPDramaDetailConfig {
    int freeSet;
    IDPDramaListener listener;

    public static DPDramaDetailConfig obtain(String mode) { return new DPDramaDetailConfig(); }

    public DPDramaDetailConfig freeSet(int freeSet) { this.freeSet = freeSet; return this; }
    public DPDramaDetailConfig listener(IDPDramaListener listener) { this.listener = listener; return this; }
    /**
     * The ad listener and these layout options are ignored here, while the DP SDK applies them to
     * its detail page.
     */
    public DPDramaDetailConfig adListener(IDPAdListener adListener) { return this; }
    public DPDramaDetailConfig bottomOffset(int offset) { return this; }
    public DPDramaDetailConfig scriptTipsTopMargin(int margin) { return this; }
    public DPDramaDetailConfig hideMore(boolean hide) { return this; }
    public DPDramaDetailConfig hideLeftTopTips(boolean hide, Object listener) { return this; }
}

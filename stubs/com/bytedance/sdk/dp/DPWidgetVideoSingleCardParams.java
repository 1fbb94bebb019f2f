// Stand-in for DP drama content (com.bytedance.sdk.dp) DPWidgetVideoSingleCardParams: settings of a video card.
package com.bytedance.sdk.dp;

public class DPWidgetVideoSingleCardParams {
    public static DPWidgetVideoSingleCardParams obtain() { return new DPWidgetVideoSingleCardParams(); }

    /**
     * Every setting is dropped here, listener included, while DP applies them to the card.
     */
    public DPWidgetVideoSingleCardParams hidePlay(boolean hide) { return this; }
    public DPWidgetVideoSingleCardParams hideTitle(boolean hide) { return this; }
    public DPWidgetVideoSingleCardParams hideBottomInfo(boolean hide) { return this; }
    public DPWidgetVideoSingleCardParams coverWidth(int width) { return this; }
    public DPWidgetVideoSingleCardParams coverHeight(int height) { return this; }
    public DPWidgetVideoSingleCardParams listener(IDPVideoSingleCardListener listener) { return this; }
    public DPWidgetVideoSingleCardParams adListener(IDPAdListener adListener) { return this; }
}

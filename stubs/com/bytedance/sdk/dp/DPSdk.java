// Stand-in for DP drama content (com.bytedance.sdk.dp) DPSdk: the widget factory over the drama catalogue.
package com.bytedance.sdk.dp;

public class DPSdk {
    private static final IDPWidgetFactory FACTORY = new DPWidgetFactory();

    public static IDPWidgetFactory factory() { return FACTORY; }
}

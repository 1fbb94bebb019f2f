// Stand-in for DP drama content (com.bytedance.sdk.dp) DPWidgetUserProfileParam: which profile page to open.
package com.bytedance.sdk.dp;

public class DPWidgetUserProfileParam {
    public enum PageType { USER_FOCUS_PAGE, USER_FAVORITE_VIDEO_PAGE }

    public static DPWidgetUserProfileParam get() { return new DPWidgetUserProfileParam(); }

    /**
     * The page type is ignored here; DP opens that page.
     */
    public DPWidgetUserProfileParam pageType(PageType pageType) { return this; }
}

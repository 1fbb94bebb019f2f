// Stand-in for DP drama content (com.bytedance.sdk.dp) DPUpdate: the personal-recommendation switch.
package com.bytedance.sdk.dp;

public class DPUpdate {
    static boolean personalRec = true;

    public static void setPersonalRec(boolean enable) { personalRec = enable; }
}

// Stand-in for DP drama content (com.bytedance.sdk.dp) DPUpdate: the personal-recommendation switch (the catalogue has no personal order).
package com.bytedance.sdk.dp;

public class DPUpdate {
    public static void setPersonalRec(boolean enable) { }
}

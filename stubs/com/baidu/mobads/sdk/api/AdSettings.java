// Stand-in for Baidu ads (com.baidu.mobads) AdSettings.
package com.baidu.mobads.sdk.api;

public class AdSettings {
    /**
     * Fixed value; Baidu's SDK returns its real version string.
     */
    public static String getSDKVersion() { return "stub"; }
}

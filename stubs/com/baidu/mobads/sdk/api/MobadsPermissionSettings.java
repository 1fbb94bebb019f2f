// Stand-in for Baidu ads (com.baidu.mobads) MobadsPermissionSettings: the permissions the SDK may use (nothing uses them here).
package com.baidu.mobads.sdk.api;

/**
 * All four flags are ignored; Baidu's SDK obeys them.
 */
public class MobadsPermissionSettings {
    public static void setPermissionReadDeviceID(boolean allow) { }
    public static void setPermissionLocation(boolean allow) { }
    public static void setPermissionStorage(boolean allow) { }
    public static void setPermissionAppList(boolean allow) { }
}

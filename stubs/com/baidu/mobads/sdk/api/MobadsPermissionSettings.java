// Stand-in for Baidu ads (com.baidu.mobads) MobadsPermissionSettings: the permissions the SDK may use.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {
    static boolean readDeviceId, location, storage, appList;

    public static void setPermissionReadDeviceID(boolean allow) { readDeviceId = allow; }
    public static void setPermissionLocation(boolean allow) { location = allow; }
    public static void setPermissionStorage(boolean allow) { storage = allow; }
    public static void setPermissionAppList(boolean allow) { appList = allow; }
}

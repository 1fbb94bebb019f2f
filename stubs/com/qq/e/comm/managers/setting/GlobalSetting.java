// Stand-in for GDT ads (com.qq.e) GlobalSetting: the channel and extra user data (not used for anything here).
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {
    public static void setChannel(int channel) { }
    public static void setExtraUserData(Map<String, String> data) { }
}

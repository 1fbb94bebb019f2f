// Stand-in for GDT ads (com.qq.e) GlobalSetting: the channel and extra user data.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {
    static int channel;
    static Map<String, String> extraUserData;

    public static void setChannel(int channel) { GlobalSetting.channel = channel; }
    public static void setExtraUserData(Map<String, String> data) { extraUserData = data; }
}

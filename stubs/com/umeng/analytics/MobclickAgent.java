// Stand-in for Umeng analytics (com.umeng) MobclickAgent: page and sign-in events are not sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) { }
    public static void onPause(Context context) { }
    public static void onProfileSignIn(String userId) { }
}

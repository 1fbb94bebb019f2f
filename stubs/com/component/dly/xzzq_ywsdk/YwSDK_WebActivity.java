// Stand-in for the Yuwan task wall (com.component.dly) YwSDK_WebActivity: the wall opens nothing.
package com.component.dly.xzzq_ywsdk;

import android.app.Activity;
import android.content.Context;

public class YwSDK_WebActivity extends Activity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void open(Context context) { }

        public void open(Context context, String advertId) { }
    }
}

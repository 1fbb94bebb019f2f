// Stand-in for Umeng (com.umeng) UMConfigure: there is no OAID provider here, so the OAID listener is never called.
package com.umeng.commonsdk;

import android.content.Context;
import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    public static void getOaid(Context context, OnGetOaidListener listener) { }
}

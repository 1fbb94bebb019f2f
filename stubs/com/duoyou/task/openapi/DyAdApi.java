// Stand-in for the Duoyou task wall (com.duoyou) DyAdApi: the wall opens nothing.
package com.duoyou.task.openapi;

import android.content.Context;

public class DyAdApi {
    private static final DyAdApi INSTANCE = new DyAdApi();

    public static DyAdApi getDyAdApi() { return INSTANCE; }

    public void jumpAdList(Context context, String userId, int type) { }

    public void jumpAdDetail(Context context, String userId, String adId) { }
}

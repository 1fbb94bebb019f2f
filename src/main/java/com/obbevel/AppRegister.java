/*
 * Broadcast receiver that, on any received intent, creates a WeChat API object for APP_ID and
 * registers the app with WeChat under that ID.
 */
package com.obbevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
  
    @Override  
    public void onReceive(Context context, Intent intent) {  
          
        // 将该app注册到微信  
        final String APP_ID = "YOUR_WECHAT_APP_ID";
        WXAPIFactory.createWXAPI(context, APP_ID).registerApp(APP_ID);  
    }  
}

/*
 * Initialises the Baidu ad SDK when the mediation layer asks this custom network to start. It also
 * reports the Baidu SDK version and a fixed adapter version. initializeADN reads the app name and
 * app id on the calling thread. It then builds and starts the SDK on a ThreadUtils worker, and
 * success is passed back through callInitSuccess.
 */
package com.obbevel.mygold.ad.baidu;

import android.content.Context;

import com.baidu.mobads.sdk.api.AdSettings;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomInitConfig;
import com.bytedance.msdk.api.v2.ad.custom.init.GMCustomAdapterConfiguration;
import com.qq.e.R;

import app.ad.ThreadUtils;
import app.util2.Logger;

import java.util.Map;

/**
 * 该类作用：
 * 用于自定义adn接入时，告知adn sdk版本，初始化adn sdk
 */
public class BaiduCustomerConfig extends GMCustomAdapterConfiguration {

    private final static String TAG = "GdtAdapter_DEMO_" + BaiduCustomerConfig.class.getSimpleName();

    @Override //返回adn sdk的版本号
    public String getNetworkSdkVersion() {
        return AdSettings.getSDKVersion();
    }

    //返回 自定义adapter接入adn的版本号
    @Override
    public String getAdapterSdkVersion() {
        // A fixed literal that is not tied to the Baidu SDK version returned above.
        return "1.0.0";
    }

    @Override
    public void initializeADN(final Context context, final GMCustomInitConfig gmCustomInitConfig, Map<String, Object> map) {
        // The app name comes from a string resource in the imported com.qq.e.R class, not from
        // this app's own R.
        final String appName = context.getString(R.string.app_name);
        // The Baidu app id is whatever the mediation console set for this custom network; it is
        // handed to setAppsid unchanged.
        final String appId = gmCustomInitConfig.getAppId();
        // initializeADN returns at once, before the SDK is built, so the mediation layer learns
        // the outcome only through the listener below.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                BDAdConfig adConfig = new BDAdConfig.Builder()
                        .setAppName(appName)
                        .setAppsid(appId)
                        .setDebug(false)
                        .setWXAppid("YOUR_WX_APP_ID")
                        .setBDAdInitListener(new BDAdConfig.BDAdInitListener() {
                            @Override
                            public void success() {
                                // Only this path calls callInitSuccess.
                                Logger.info("InitBaiduSdkSuccess");
                                //通知初始化成功
                                callInitSuccess();
                            }

                            @Override
                            public void fail() {
                                // The fail path only logs, so the mediation layer gets no failure
                                // callback from this adapter.
                                Logger.info("InitBaiduSdkFail");
                            }
                        })
                        .build(context);
                //初始化
                adConfig.init();
                // These permission flags are set after init() has been called on the same worker
                // thread.
                MobadsPermissionSettings.setPermissionReadDeviceID(true);
                MobadsPermissionSettings.setPermissionLocation(true);
                MobadsPermissionSettings.setPermissionStorage(true);
                MobadsPermissionSettings.setPermissionAppList(true);
            }
        });
    }
}

/*
 * Plugs KsAdSDK into the mediation framework as a custom network. It reports the KsAdSDK and
 * adapter versions, initializes KsAdSDK inside a ThreadUtils task, and then signals success.
 */
package com.obbevel.mygold.ad.ks;

import android.content.Context;

import androidx.annotation.Keep;

import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomInitConfig;
import com.bytedance.msdk.api.v2.ad.custom.init.GMCustomAdapterConfiguration;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.qq.e.R;

import app.ad.ThreadUtils;

import java.util.Map;

@Keep
public class KsCustomerConfig extends GMCustomAdapterConfiguration {
    private static final String TAG = "KsCustomerConfig";

    @Override
    public String getNetworkSdkVersion() {
        return KsAdSDK.getSDKVersion();
    }

    @Override
    public String getAdapterSdkVersion() {
        return "1.0.0";
    }

    @Override
    public void initializeADN(final Context context, final GMCustomInitConfig gmCustomConfig, Map<String, Object> customInitConfig) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // callInitSuccess is reached only after KsAdSDK.init returns. The app id comes
                // from the mediation init config and the app name from the app's string resource.
                KsAdSDK.init(context, new SdkConfig.Builder()
                        .appId(gmCustomConfig.getAppId())
                        .appName(context.getString(R.string.app_name))
                        .showNotification(true)
                        .debug(false)
                        .build());

                callInitSuccess();
            }
        });
    }
}

package com.priteno.advlib.gm;

import android.content.Context;

import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomInitConfig;
import com.bytedance.msdk.api.v2.ad.custom.init.GMCustomAdapterConfiguration;
import com.priteno.advlib.api.AiClkAdManager;
import com.priteno.advlib.core.QMConfig;

import java.util.Map;

/**
 * Initialises the ad network on a pool thread and reports success as soon as init returns, without
 * checking its outcome.
 */
public class QMCustomerConfig extends GMCustomAdapterConfiguration {

    private static final String TAG = "GM_qumeng_init";

    @Override
    public void initializeADN(Context context, GMCustomInitConfig config, Map<String, Object> extra) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                AiClkAdManager.getInstance().init(new QMConfig.Builder().build(context));
                callInitSuccess();
            }
        });
    }

    @Override
    public String getAdapterSdkVersion() {
        return "1.0.0";
    }

    @Override
    public String getNetworkSdkVersion() {
        // Fixed literal reported as the network SDK version; it is not read from the SDK.
        return "3.455.11.420";
    }


}

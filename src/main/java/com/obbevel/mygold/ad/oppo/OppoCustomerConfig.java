/*
 * Connects the mediation SDK's custom-network hook to the ad network SDK. initializeADN starts the
 * network on a ThreadUtils.execute task, using the app id from the mediation config, and reports
 * back through callInitSuccess. The two version getters return the network SDK's version name and
 * a fixed adapter version.
 */
package com.obbevel.mygold.ad.oppo;

import android.content.Context;

import androidx.annotation.Keep;

import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomInitConfig;
import com.bytedance.msdk.api.v2.ad.custom.init.GMCustomAdapterConfiguration;
import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.tencent.mmkv.MMKV;

import app.ad.ThreadUtils;

import java.util.Map;

@Keep
public class OppoCustomerConfig extends GMCustomAdapterConfiguration {

    @Override
    public String getNetworkSdkVersion() {
        return MobAdManager.getInstance().getSdkVerName();
    }

    @Override
    public void initializeADN(final Context context, final GMCustomInitConfig gmCustomInitConfig, Map<String, Object> map) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // setAppOUIDStatus receives true unless the default MMKV store holds true under
                // "disable_recommend". A missing key reads as false, so the status stays on.
                InitParams params = new InitParams.Builder()
                        .setDebug(false)
                        .setAppOUIDStatus(!MMKV.defaultMMKV(2, null).getBoolean("disable_recommend", false))
                        .build();
                MobAdManager.getInstance().init(context, gmCustomInitConfig.getAppId(), params, new IInitListener() {
                    @Override
                    public void onSuccess() {
                        callInitSuccess();
                    }

                    @Override
                    public void onFailed(String s) {

                    }
                });

            }
        });
    }

    @Override
    public String getAdapterSdkVersion() {
        return "1.0.0";
    }
}

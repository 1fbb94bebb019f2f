/*
 * A settings screen with one switch for personalised recommendations. Its state is stored inverted
 * under "disable_recommend" in multi-process MMKV. Each toggle saves the value, passes it to
 * DPUpdate and to the ad mediation SDK's privacy config, reports the click and shows a toast. The
 * toolbar's navigation button reports a close event and finishes the screen.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.bytedance.sdk.dp.DPUpdate;
import com.obbevel.jinmiao.R;
import com.tencent.mmkv.MMKV;

import app.util2.DeviceInfo;
import app.util2.ToastUtils;
import com.google.common.collect.ImmutableMap;

public class PrivacyConfigActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_config);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "close",null);
                finish();
            }
        });

        SwitchCompat  simpleSwitch1 = findViewById(R.id.switch1);
        // The switch shows the inverse of the stored flag. When the flag has never been set it
        // defaults to false, so the switch starts on.
        simpleSwitch1.setChecked(!MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE,null).getBoolean("disable_recommend", false));
        simpleSwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is committed before the privacy config is updated, so
                // isLimitPersonalAds reads the new value.
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE,null).putBoolean("disable_recommend", !isChecked).commit();
                DPUpdate.setPersonalRec(isChecked);
                GMMediationAdSdk.updatePrivacyConfig(new GMPrivacyConfig() {
                    @Override
                    public String getAndroidId() {
                        return DeviceInfo.getAndroidId(Application.get());
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        // The ad SDK is told not to use the Android id, even though getAndroidId
                        // can supply one.
                        return false;
                    }

                    @Override
                    public boolean isLimitPersonalAds() {
                        //是否限制个性化广告  true 限制 false 允许
                        boolean isLimit = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE,null).getBoolean("disable_recommend", false);
                        return isLimit;
                    }
                });

                // The report carries the new switch state as a "value" string, either "true" or
                // "false".
                report("click", "disable_recommend", ImmutableMap.of("value", Boolean.toString(isChecked)));
                if (isChecked) {
                    ToastUtils.show(PrivacyConfigActivity.this,"个性化推送信息打开");
                } else {
                    ToastUtils.show(PrivacyConfigActivity.this,"个性化推送信息关闭");
                }
            }
        });
    }

}

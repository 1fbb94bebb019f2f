/*
 * Receives the WeChat callback intent. The API object is made in onCreate, and every intent, first
 * or new, goes through handleIntent with this activity as the handler. Each response is reported
 * with its errCode before the screen closes. Because the switch is sticky, its receiver still gets
 * it after this screen is gone.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.mygold.utils.Reporter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import app.report.ReportSwitch;

/**
 * Receives WeChat payment results. A finished payment posts a sticky ReportSwitch (enabled when
 * WeChat reports success), on which PayBaseActivity polls the order status. Every delivery ends
 * in finish().
 */
public class BaseWXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Built in onCreate; onNewIntent relies on it already being set.
     */
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            // If the intent cannot be handled, no callback will close the screen, so it is closed
            // here.
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        try {
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every response is reported, whatever its type, with its errCode as text.
        Reporter.report("WXPayEntryActivity", "", 0, 0, "onResp",
                Integer.toString(baseResp.errCode), null);
        // Only pay responses post the switch; responses of other types just close the screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().postSticky(new ReportSwitch(baseResp.errCode == BaseResp.ErrCode.ERR_OK));
        }
        finish();
    }
}

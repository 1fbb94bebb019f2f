/*
 * Receives WeChat OpenSDK callbacks. onCreate and onNewIntent hand the launching intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp reports each
 * response, and a successful SendAuth response has its auth code exchanged through the backend's
 * loginWithWechat call. The outcome is published as a sticky LoginState on EventBus. onResp
 * finishes the activity straight after starting the request, so the network callback runs later
 * and only posts events, stores credentials and shows toasts.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import app.util2.NetworkConfig;
import app.util2.ToastUtils;
import app.event.LoginState;

import java.util.HashMap;
import java.util.Map;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;



public class BaseWXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    public IWXAPI api;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Reporter.report("WXEntryActivity", "", 0, 0, "", "onCreate", null);

        String appId = "YOUR_WECHAT_APP_ID";
        api = WXAPIFactory.createWXAPI(this, appId);

        Intent intent = null;
        // Any exception from handleIntent is reported with its message (null becomes "") and
        // swallowed. In that case neither onReq nor onResp runs, so nothing on this path finishes
        // the activity.
        try {
            intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            Reporter.report("WXEntryActivity", "", 0, 0, "error", "handleIntent",
                    ImmutableMap.of(
                        "error", Strings.nullToEmpty(e.getMessage())
                    ));
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Reporter.report("WXEntryActivity", "", 0, 0, "onNewIntent", "", null);

        // Keeps getIntent() returning the newest intent rather than the one the activity was first
        // started with.
        setIntent(intent);
        try {
            api.handleIntent(intent, this);
        } catch (Exception e) {
            Reporter.report("WXEntryActivity", "", 0, 0, "error", "onNewIntent",
                    ImmutableMap.of(
                        "error", Strings.nullToEmpty(e.getMessage())
                    ));
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not acted on; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every response is reported first, whatever its type. Strings.nullToEmpty is needed
        // because ImmutableMap.of rejects null values.
        Reporter.report("WXEntryActivity", "",
                0, 0, "onResp", "handle",
                ImmutableMap.of(
                "errCode", Integer.toString(baseResp.errCode),
                "errStr", Strings.nullToEmpty(baseResp.errStr),
                "transaction", Strings.nullToEmpty(baseResp.transaction),
                "openId", Strings.nullToEmpty(baseResp.openId)
        ));

        // The cast is chosen by the command type. Mini-program launch results are only reported,
        // and the code goes on to the checks below and then to finish().
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;

            Reporter.report("WXEntryActivity", "",
                    0, 0, "WXLaunchMiniProgram", "onResp",
                    ImmutableMap.of(
                            "errCode", Integer.toString(launchMiniProgramResp.errCode),
                            "errStr", Strings.nullToEmpty(launchMiniProgramResp.errStr),
                            "extMsg", Strings.nullToEmpty(launchMiniProgramResp.extMsg)
                    ));
        }

        // Only auth responses lead to a login; every other type falls through to finish().
        if (baseResp instanceof SendAuth.Resp) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                Reporter.report("WXEntryActivity", "",
                        0, 0, "onResp", "success",
                        ImmutableMap.of(
                        "errCode", Integer.toString(baseResp.errCode),
                        "errStr", Strings.nullToEmpty(baseResp.errStr),
                        "transaction", Strings.nullToEmpty(baseResp.transaction),
                        "openId", Strings.nullToEmpty(baseResp.openId)
                ));

                String code = ((SendAuth.Resp) baseResp).code;
                // The request carries the auth code, goldVer from the app config, the current
                // forceRelogin flag and the app id.
                Call<UsersServiceBackend.LoginResponse> call = NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class).loginWithWechat(new UsersServiceBackend.LoginRequest(code, AppServer.getConfig(this).goldVer, AppServer.forceRelogin, "YOUR_WECHAT_APP_ID"));
                // Cleared straight after being copied into the request, so one forced relogin
                // applies to a single login attempt.
                AppServer.forceRelogin = false;
                // Runs asynchronously after finish() below has already been called. Events are
                // posted sticky, so a subscriber that registers later still gets the last
                // LoginState.
                call.enqueue(new Callback<UsersServiceBackend.LoginResponse>() {
                    @Override
                    public void onFailure(Call<UsersServiceBackend.LoginResponse> call, Throwable t) {
                        Logger.e(t, "login failed 2");
                        EventBus.getDefault().postSticky(new LoginState(false, null));
                        ToastUtils.show(BaseWXEntryActivity.this, "微信登录失败：" + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call<UsersServiceBackend.LoginResponse> call, Response<UsersServiceBackend.LoginResponse> resp) {
                        if (resp.isSuccessful() && resp.body() != null) {
                            UsersServiceBackend.LoginResponse response = resp.body();
                            // Copies the state string the auth request carried into the response,
                            // so LoginState subscribers can tell which page started the login.
                            response.fromPage = ((SendAuth.Resp) baseResp).state;
                            if (response.success) {
                                String uid = response.uid;
                                // The open id goes into GlobalSetting's extra user data only when
                                // the server returned a non-empty one.
                                if (!Strings.isNullOrEmpty(response.wxOpenId)) {
                                    Map<String, String> localData = new HashMap<>();
                                    localData.put("wxopenid", response.wxOpenId);
                                    GlobalSetting.setExtraUserData(localData);
                                }
                                // Token and uid are stored before the success event is posted, so
                                // subscribers reacting to it can already read them.
                                AppServer.setToken(response.token);
                                AppServer.setUid(uid);
                                MobclickAgent.onProfileSignIn(response.uid);
                                if (AppServer.getConfig(AppServer.getApp()).enableYuwan) {
                                    boolean isYuwanSdkInit = Application.get().yuwanInited;
                                }
                                EventBus.getDefault().postSticky(new LoginState(true, response));

                                Logger.d("login ok");
                            } else {
                                // The server answered but declared failure. The response is still
                                // attached so subscribers can read its fields, and no toast is
                                // shown here.
                                EventBus.getDefault().postSticky(new LoginState(false, response));
                            }
                        } else {
                            // On this path a failed LoginState with no response is built and a toast is shown.
                            Logger.e("login failed 1,%s", resp.message());
                            EventBus.getDefault().postSticky(new LoginState(false, null));
                            ToastUtils.show(BaseWXEntryActivity.this, "微信登录失败：" + resp.message());
                        }
                    }
                });
            } else {
                Reporter.report("WXEntryActivity", "",
                        0, 0, "onResp", "failed",
                        ImmutableMap.of(
                                "errCode", Integer.toString(baseResp.errCode),
                                "errStr", Strings.nullToEmpty(baseResp.errStr),
                                "transaction", Strings.nullToEmpty(baseResp.transaction),
                                "openId", Strings.nullToEmpty(baseResp.openId)
                        ));

                // The user cancelled or WeChat refused: a failure with no response and no toast.
                EventBus.getDefault().postSticky(new LoginState(false, null));
            }
        }

        finish();
    }
}

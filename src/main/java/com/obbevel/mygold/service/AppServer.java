package com.obbevel.mygold.service;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.UploadVideoActivity;
import com.obbevel.mygold.service.AppServerBackend.Config;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.mmkv.MMKV;

import app.util2.NetworkConfig;
import app.util2.PrefsUtils;
import app.util2.TimeUtils;
import app.util2.DeviceInfo;
import app.util2.ImageEngineFactory;
import app.ResultCallback;
import app.event.ApiHeaders;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;

public class AppServer {
    public static final String configKey = "appConfig27com.obbevel.jinmiao";
    private static Application app;
    private static Config config;
    private static String kouLingKey;
    private LinkedList<Runnable> waitingList = new LinkedList<>();
    public static boolean initCalled;
    public static boolean handled;
    public static boolean bComDialogShow;
    public static boolean forceRelogin;

    public static void selectVideoToUpload(Activity activity) {
        PictureSelector.create(activity).openGallery(PictureMimeType.ofVideo()).imageEngine(ImageEngineFactory.create()).isWithVideoImage(true).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).queryMaxFileSize(100).selectionMode(PictureConfig.SINGLE).isPreviewVideo(true).isCamera(true).isWeChatStyle(true).videoMaxSecond(10 * 61).forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (result.isEmpty()) return;
                LocalMedia media = result.get(0);
                String video = media.getPath();
                long duration = media.getDuration();
                Intent intent = new Intent(activity, UploadVideoActivity.class);
                intent.putExtra("video", video);
                intent.putExtra("duration", duration);
                activity.startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public static String getKouLingKey() {
        return kouLingKey;
    }

    public static void setKouLingKey(Context context, String key) {
        kouLingKey = key;
        if(!Strings.isNullOrEmpty(key)) {
            try {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(key, key);
                clipboard.setPrimaryClip(clip);
            }catch (Throwable throwable) {throwable.printStackTrace();}
        }
    }

    public static boolean isCommentDialogShowing() {
        return bComDialogShow;
    }

    public static void setCommentDialog(boolean show) {
        bComDialogShow = show;
    }

    public interface InitConfigListener {
        void handleConfig(Config config);
    }

    public static Application getApp() {
        return app;
    }

    public static void setApp(Application application) {
        app = application;
    }

    public void waitLoginThen(Runnable action) {
        if (hasBaseLogged())
            action.run();
        else
            waitingList.push(action);
    }

    private void handleWaitingList() {
        while (true) {
            Runnable action = waitingList.poll();
            if (action == null)
                return;
            action.run();
        }
    }

    public static boolean isTinyVersion() {
        return app.getPackageName().equals("com.obbevel.mygold.tiny");
    }

    public static boolean isNogoldVersion() {
        return app.getPackageName().equals("com.obbevel.mygold.tiny");
    }

    public static boolean isDuoduoVersion() {
        return false;
    }

    public static boolean isDuoBaoQunVersion() {
        return app.getPackageName().equals("com.obbevel.duobao");
    }


    public static String getUid() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("auth_uid", "");
    }

    public static void setUid(String uid) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("auth_uid", uid).commit();
    }

    public static String getToken() {
        String token = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("auth_token", "");
        if (Strings.isNullOrEmpty(token)) {
            token = PrefsUtils.getString(AppServer.getApp().getApplicationContext(), "auth_token", "");
        }
        return token;
    }

    public static void setToken(String token) {
        PrefsUtils.putString(AppServer.getApp().getApplicationContext(), "auth_token", token);

        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("auth_token", token).commit();

        updatePushTokenToServer();
    }

    public static boolean hasBaseLogged() {
        String token = getToken();
        return !Strings.isNullOrEmpty(token);
    }

    public static String getPushID() {
        String pushid = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("pushid", "");
        return pushid;
    }

    public static void setPushID(String pushid) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("pushid", pushid).commit();
    }

    public static boolean getPush() {
        boolean push = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("auth_push", false);
        return push;
    }

    public static void setPush(boolean push) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("auth_push", push).commit();
    }

    public static String getGtcid() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("gtuid", "");
    }

    public static String getGycuid() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("gycuid", "");
    }

    public void updateGycuid(String gycuid) {
        if (!hasBaseLogged()) return;
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("gycuid", gycuid);
        AppServerBackend backend = NetworkConfig.getApiRetrofit().create(AppServerBackend.class);
        backend.updateGycuid(new AppServerBackend.Request(gycuid)).enqueue(new Callback<AppServerBackend.Response>() {
            @Override
            public void onResponse(Call<AppServerBackend.Response> call, Response<AppServerBackend.Response> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    Logger.e("updateGycuid failed 1,%s", response.message());
                } else {
                    Logger.d("updateGycuid ok", response.message());
                }
            }

            @Override
            public void onFailure(Call<AppServerBackend.Response> call, Throwable t) {
                Logger.e(t, "updateGycuid failed 2");
            }
        });
    }

    public void updateGtuid(String gtuid) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("gtuid", gtuid);
        if (!hasBaseLogged()) return;
        updatePushTokenToServer();
    }

    private static void updatePushTokenToServer() {
        final String gtuid = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("gtuid", null);
        if (gtuid == null)
            return;
        PushServiceBackend backend = NetworkConfig.getApiRetrofit().create(PushServiceBackend.class);
        backend.updatePushToken(new PushServiceBackend.UpdatePushTokenRequest(gtuid)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Logger.e("updatePushToken failed 1, %s", response.message());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger.e(t, "updatePushToken failed 2");
            }
        });
    }

    public static void getTabList(ResultCallback<ArrayList<Config.ItemV2>> arrayListResultCallBack) {
        AppServerBackend backend = NetworkConfig.getApiRetrofit().create(AppServerBackend.class);
        backend.getConfig().enqueue(new Callback<Config>() {

            @Override
            public void onResponse(Call<Config> call, final Response<Config> response) {
                if (!response.isSuccessful() || response.body() == null) {
                } else {
                    arrayListResultCallBack.onResult(response.body().tabsV2);
                }
            }

            @Override
            public void onFailure(Call<Config> call, Throwable t) {
            }
        });
    }

    public static void postConfigMessage() {
        if (!handled) {
            handled = true;
            Config config = getConfig(app);
            Reporter.report("Application", "", 0, TimeUtils.now(), "initConfig", "", ImmutableMap.of("config", new Gson().toJson(config)));
            final Map<String, Object> customData = config.toponMap;

            GMConfigUserInfoForSegment info = new GMConfigUserInfoForSegment();
            //设置开发者侧用户id
            info.setUserId(AppServer.getUid());
            //设置用户设备渠道
            info.setChannel(config.channel);
            Map<String, String> customInfos = new HashMap<>();
            Config cf = AppServer.getConfig(AppServer.getApp().getApplicationContext());
            if (cf.mInfo != null) {
                customInfos.putAll(cf.mInfo);
            }
            customInfos.put("ksbidding", "1");
            info.setCustomInfos(customInfos);
            GMMediationAdSdk.setUserInfoForSegment(info);
            EventBus.getDefault().postSticky(new ApiHeaders());
        }
    }

    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static Config getConfig(Context context) {
        Config config = getConfigImpl(context);
        if (config != null && MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacy_showed", 0) == 1) {
            config.silentDownload = false;
            config.enableOneway = false;
            config.enableJukan = false;
            config.enableLive = false;
            config.enableYuemeng = false;
        }
        return config;
    }

    public static Config getConfigImpl(Context context) {
        if (config != null)
            return config;

        String cfg = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString(configKey, null);

        if (cfg != null) {
            try {
                config = new Gson().fromJson(cfg, Config.class);
                return config;
            } catch (JsonSyntaxException e) {
                // silence here.
            }
        }

        config = new Config();
        config.uid = "0";
        config.feedAdIntervalCount = 4;
        config.feedAdIntervalTime = 60;
        config.enableShanhu = true;
        config.ttSplashAd = "";
        config.pushid = "";

        config.tabsV2 = new ArrayList<>();
        config.loginWithDevice = false;

        if ("com.obbevel.jinmiao".equals("com.obbevel.mygold")
                        || "com.obbevel.jinmiao".equals("com.obbevel.miaokan")) {
            Config.ItemV2 dramaTab = new Config.ItemV2();
            dramaTab.name = "短剧场";
            dramaTab.url = "";
            dramaTab.type = "ttdrama";
            dramaTab.icon = "";
            dramaTab.isDefault = true;
            config.tabsV2.add(dramaTab);
        }

        if ("com.obbevel.jinmiao".equals("com.obbevel.mychat")) {
            Config.ItemV2 mychatTab = new Config.ItemV2();
            mychatTab.name = "信息";
            mychatTab.type = "mychat";
            mychatTab.icon = "";
            mychatTab.hide = false;
            config.tabsV2.add(mychatTab);
        }

        Config.ItemV2 homeTab = new Config.ItemV2();
        homeTab.name = "赚钱任务";
        homeTab.url = "";
        homeTab.type = "home";
        homeTab.icon = "";
        config.tabsV2.add(homeTab);

        config.mRewardAd = "YOUR_REWARD_AD_UNIT_ID";
        config.toponMap = new HashMap<>();
        config.toponMap.put("days", "0");
        config.toponMap.put("enableGdt", "1");

        config.wxIds = new LinkedList<>();
        Config.WxItem wx = new Config.WxItem();
        wx.id = "YOUR_WECHAT_APP_ID";
        wx.pkg = "com.tencent.mobileqq";
        config.wxIds.add(wx);
        return config;
    }

    public static void initConfig() {
        if (initCalled) return;
        initCalled = true;
        new Handler().postDelayed(AppServer::postConfigMessage, 5000);
        AppServerBackend backend = NetworkConfig.getApiRetrofit().create(AppServerBackend.class);
        backend.getConfig().enqueue(new Callback<Config>() {
            @Override
            public void onResponse(Call<Config> call, Response<Config> response) {
                if (!response.isSuccessful()) {
                    Logger.e("initConfig failed %s", response.message());
                } else {
                    config = response.body();
                    if ("0".equals(config.uid))
                        config.uid = "";
                    if (!Strings.isNullOrEmpty(response.body().wxOpenId)) {
                        Map<String, String> customData = new HashMap<>();
                        customData.put("wxopenid", response.body().wxOpenId);
                        GlobalSetting.setExtraUserData(customData);
                    }
                    AppServer.setUid(config.uid);
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString(AppServer.configKey, new Gson().toJson(config)).commit();
                    try {
                        String gttag = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("gttag", "");
                        String strDay = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(new Date());
                        if (!gttag.equals(strDay))
                            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("gttag", strDay);
                    } catch (Exception e) {
                    }
                    GlobalSetting.setChannel(config.chnInt);
                    Application.get().initSDKs();
                }
                postConfigMessage();
            }

            @Override
            public void onFailure(Call<Config> call, Throwable t) {
                Logger.e("initConfig failed %s", t.getMessage());
                postConfigMessage();
            }
        });
    }

    private static String convertByteToHex(byte[] byteArray) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            strBuilder.append(Integer.toString((byteArray[i] & 0xff) + 0x100, 16).
                    substring(1));
        }
        return strBuilder.toString();
    }

    public static String md5(String input) {
        String strHex = "";
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(input.getBytes());
            byte[] byteArray = algorithm.digest();
            strHex = convertByteToHex(byteArray);
        } catch (NoSuchAlgorithmException e) {
        }
        return strHex;
    }

    public static PublicKey loadPublicKey(String base64PublicKey) throws GeneralSecurityException {
        byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey rsapublickey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        return rsapublickey;
    }

    public static String encryptData(byte[] data, PublicKey pubKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            String encryptedData = Base64.encodeToString(cipher.doFinal(data), Base64.DEFAULT);
            return encryptedData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getBaiduCpuWebUrl(Context context, String baseUrl) {
        String device_code = DeviceInfo.getDeviceCode(context);
        String md5_code = md5(device_code);
        String androidId = DeviceInfo.getAndroidId(context);
        try {
            PublicKey publicKey = loadPublicKey("" +
                    "" +
                    "" +
                    "" +
                    "" +
                    "" +
                    "");
            device_code = encryptData(device_code.getBytes(), publicKey);
            md5_code = encryptData(md5_code.getBytes(), publicKey);
            androidId = encryptData(androidId.getBytes(), publicKey);
            device_code = Uri.encode(device_code);
            md5_code = Uri.encode(md5_code);
            androidId = Uri.encode(androidId);
        } catch (GeneralSecurityException e) {
        }

        String cpuUrl =
                baseUrl + "&im=" + device_code + "&imMd5=" + md5_code + "&aid=" + androidId;
        return cpuUrl;
    }

}

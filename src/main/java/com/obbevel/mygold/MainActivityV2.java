/*
 * Runs the app's main tabbed screen. It builds a bottom bar from the server config's tab list and
 * swaps fragments in one container through selectFragment, which also keeps a back stack of
 * root-tab states. It routes navigation requests posted on EventBus as ValueHolder events through
 * gotoPage, either to a fragment or to another activity. It also runs reporting, environment
 * checks, a banner timer and calendar and ad helpers. State shared across these paths:
 * currentFragment, backStack, tabItems, bottomViews, pendingTab and handler2. Order matters:
 * onCreate creates fragmentManager before any tab is selected, and the tabs are only built once
 * the static configLoaded flag has been set by onConfigGot.
 */
package com.obbevel.mygold;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.component.dly.xzzq_ywsdk.YwSDK_WebActivity;
import com.duoyou.task.openapi.DyAdApi;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.AnswerVideoFragment;
import com.obbevel.kdvideo.invite.InviteActivity;
import com.obbevel.mygold.ad.NoticeBannerView;
import com.obbevel.mygold.buy.BuyGuideFloatingWindow;
import com.obbevel.mygold.buy.BuyServiceBackend;
import com.obbevel.mygold.buy.DramaTabBuyInfoModel;
import com.obbevel.mygold.buy.OrderStateEvent;
import com.obbevel.mygold.buy.PayBaseActivity;
import com.obbevel.mygold.buy.PayModel;
import com.obbevel.mygold.chat.ChatDoWithdrawActivity;
import com.obbevel.mygold.chat.ChatDoWithdrawV3Activity;
import com.obbevel.mygold.chat.ChatFragment;
import com.obbevel.mygold.chat.ChatProfileActivity;
import com.obbevel.mygold.chat.ChatRoomActivity;
import com.obbevel.mygold.chat.ChatRoomFragment;
import com.obbevel.mygold.chat.ChatService;
import com.obbevel.mygold.chat.ChatWithdrawActivity;
import com.obbevel.mygold.chat.ContactsFragment;
import com.obbevel.mygold.chat.CreateRoomActivity;
import com.obbevel.mygold.chat.FriendInfoActivity;
import com.obbevel.mygold.chat.HomeFragment;
import com.obbevel.mygold.chat.MyProfileFragment;
import com.obbevel.mygold.chat.RoomMembersActivity;
import com.obbevel.mygold.chat.RoomSettingActivity;
import com.obbevel.mygold.chat.SearchRoomsActivity;
import com.obbevel.mygold.chat.TTVideoActivity;
import com.obbevel.mygold.comment.CommentDialog;
import com.obbevel.mygold.drama.DramaFeedFragment;
import com.obbevel.mygold.drama.DramaFragmentV2;
import com.obbevel.mygold.drama.DramaFragmentV3;
import com.obbevel.mygold.drama.DramaFragmentV4;
import com.obbevel.mygold.drama.DramaFragmentVip;
import com.obbevel.mygold.drama.DramaHistoryActivity;
import com.obbevel.mygold.drama.DramaHistoryFragment;
import com.obbevel.mygold.drama.KsDramaFragment;
import com.obbevel.mygold.drama.TTDramaFeedFragment;
import com.obbevel.mygold.drama.TTDramaFragment;
import com.obbevel.mygold.drama.rongliang.RlRecommendDramaFragment;
import com.obbevel.mygold.drama.rongliang.RongLiangDramaFragment;
import com.obbevel.mygold.duoduo.DMyProfileFragment;
import com.obbevel.mygold.duoduo.DPostActivity;
import com.obbevel.mygold.duoduo.DSearchRoomsActivity;
import com.obbevel.mygold.my.MyProfileVipFragment;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.service.TasksServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.ui.BottomView;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.xianwan.sdklibrary.page.XWPageFragment;

import app.AppConfig;
import app.ShowSplashEvent;
import app.ad.AdController;
import app.ad.RewardAdManager;
import app.event.ApiError;
import app.event.ApiHeaders;
import app.event.LoginState;
import app.event.PageEvent;
import app.event.ReloadTasksMessage;
import app.event.ResultCode;
import app.event.SessionOptions;
import app.event.ValueHolder;
import app.net.RewardHelper;
import app.update.UpdateChecker;
import app.util2.ActivityStack;
import app.util2.AdManager;
import app.util2.AppMarket;
import app.util2.DeviceInfo;
import app.util2.NetworkConfig;
import app.util2.OaidHelper;
import app.util2.Refreshable;
import app.util2.ScreenUtils;
import app.util2.TimeUtils;
import app.util2.ToastUtils;
import app.util2.calendar.CalendarEvent;
import app.util2.calendar.CalendarHelper;
import app.util2.executor.AppExecutors;
import app.view.KeyHandler;
import app.util2.StatusBarUtils;

import app.util2.Logger;

import ui.click.ClickCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivityV2 extends PayBaseActivity implements BaseFragment.OnCloseListener, GestureDetector.OnGestureListener {
    /**
     * Static, so it is shared by every instance of this activity in the process. It is set only
     * after OaidHelper.init returns without throwing, so a recreated activity skips the init on
     * its resumes.
     */
    public static boolean oaidInited = false;

    /**
     * Runs from a callback posted 3000 ms after onCreate, so it first checks that the activity has
     * not finished or been destroyed in that delay.
     */
    private void startChatServiceIfEnabled() {
        if (!isFinishing() && !isDestroyed()) {
            if (AppServer.getConfig(MainActivityV2.this).enableService) {
                ChatService.startChatService(this);
            }
        }
    }

    /**
     * Callback for AppServer.getTabList after a successful order. A null or empty list leaves the
     * current bar untouched rather than rebuilding it with nothing.
     */
    private void applyTabList(ArrayList<AppServerBackend.Config.ItemV2> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        setTabs(list);
    }

    private void retryCalendarEvent() {
        addCalendarEvent(false);
    }

    /**
     * Reads currentFragment before selectFragment runs. The buy window therefore attaches to the
     * fragment that was current when this posted task ran, which is the selected tab when it
     * follows an earlier select of the same type. The "" params make selectFragment fill
     * param0/param1 from the config tab of that type.
     */
    private void selectTabAndRequestBuy(String type) {
        requestBuyInfo(type, currentFragment);
        selectFragment(type, false, "", "", "");
    }

    /**
     * Result callback of the WRITE_EXTERNAL_STORAGE request made by the "uploadVideo" branch of
     * gotoPage. Passing true opens the video picker; passing false shows a toast asking the user
     * to grant storage access.
     */
    private void handleUploadPermission(Boolean granted) {
        if (granted) {
            AppServer.selectVideoToUpload(MainActivityV2.this);
        } else {
            ToastUtils.show(MainActivityV2.this, "无法读取文件，请检查是否已授予存储空间权限");
        }
    }

    /**
     * Reports success or failure whenever the helper delivers an OAID. A non-empty OAID is then
     * compared with the stored one: a change is reported with both values, and the new value is
     * saved even when it equals the stored one. An empty OAID never overwrites the stored value.
     */
    private void onOaidReceived(IdSupplier supplier) {
        String oaid = supplier.getOAID();
        if (TextUtils.isEmpty(oaid)) {
            this.report("SdkGetOaidFail", "requestOaid", null);
        } else {
            this.report("SdkGetOaidSuccess", "requestOaid", null);
        }
        if (!TextUtils.isEmpty(oaid)) {
            if (!TextUtils.equals(oaid, DeviceInfo.getOaid(this))) {
                this.report("SdkGetOaidChanged", "requestOaid", ImmutableMap.of("cur", oaid, "ori", Strings.nullToEmpty(DeviceInfo.getOaid(this))));
            }
            Log.i("xxq", "initOaid: 重新取了一遍 oaid");
            DeviceInfo.saveOaid(Application.get(), Strings.nullToEmpty(oaid));
        }
    }

    /**
     * The tag was set to the tab's ItemV2 in buildBottomTabs. If selectFragment finds no fragment
     * for the type, the tap becomes a navigation event through gotoPage; a tab typed "withdraw",
     * for example, has an icon but no fragment, so it opens the withdraw screen. When a fragment
     * was shown, the type is re-selected 500 ms later so that the buy info is requested for it.
     */
    private void onBottomTabClicked(View view) {
        AppServerBackend.Config.ItemV2 item = (AppServerBackend.Config.ItemV2) view.getTag();
        if (item == null) {
            return;
        }

        report(item.type, "clickBottom", null);

        if (!selectFragment(item.type, false, item.param0, item.param1, null)) {
            gotoPage(new ValueHolder(item.type, item.param0, item.param1));
        } else {
            scheduleTabSelect(item.type);
        }
    }

    /**
     * Filled by Gson from the JSON value of a "calendar" event. start and end are seconds and are
     * turned into milliseconds in addCalendarEvent; type is sent to the server after the event is
     * inserted.
     */
    public static class CalendarInfo {
        public String title;
        public String desc;
        public String local;
        public int start;
        public int end;
        public String rule;
        public String type;
    }

    /**
     * Snapshot of a root-tab fragment taken just before another tab covers it. The payload's
     * first, second and third are replayed as param0..param2 when the entry is popped, and
     * selectFragment hands them to handleData to restore the page.
     */
    public static class BackStackEntry {
        public String tabType;
        public BaseFragment.Payload fragmentState;

        public BackStackEntry(String type, BaseFragment.Payload state) {
            tabType = type;
            fragmentState = state;
        }
    }

    /**
     * A null or empty id opens the ad list; any other id opens that ad's detail page directly.
     */
    public final void openDyAd(String adId) {
        if (Strings.isNullOrEmpty(adId)) {
            DyAdApi.getDyAdApi().jumpAdList(this, AppServer.getUid(), 0);
        } else {
            DyAdApi.getDyAdApi().jumpAdDetail(this, AppServer.getUid(), adId);
        }
    }

    /**
     * The request is built for the release build of the mini program; path may be empty to open
     * its home page. sendReq returns whether the request was handed over, and that result is only
     * reported, never retried.
     */
    public final void openMiniProgram(String name, String path) {
        final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // 填小程序原始id
        req.userName = name;
        //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        req.path = path;
        // 可选打开 开发版，体验版和正式版
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        boolean handled = api.sendReq(req);
        if (!handled) {
            report("sendReqFailed", "openMp", null);
        } else {
            report("sendReqOk", "openMp", null);
        }
    }

    public final void openShanhu(String a, String b) {
    }

    public final void openShanhu2(String a, String b) {
    }

    /**
     * With an ad id the builder gets pageType 1 and advertID; without one it gets pageType 0 and
     * no advertID. The user id and stored OAID are read at call time.
     */
    public final void openXianwanAd(String adId) {
        XWADPageConfig.Builder builder = new XWADPageConfig.Builder(AppServer.getUid())
                .pageType(!Strings.isNullOrEmpty(adId) ? 1 : 0)
                .actionBarBgColor("#E02E24")
                .actionBarBackImageRes(R.mipmap.nav_btn_back_black_normal)
                .actionBarTitle("玩游戏赚现金")
                .msaOAID(DeviceInfo.getOaid(this));
        if (!Strings.isNullOrEmpty(adId)) {
            builder.advertID(adId);
        }
        XWADPage.jumpToAD(builder.build());
    }

    /**
     * findViewWithTag searches the fragment's whole view tree for the window tagged "BuyFloating"
     * plus the type, so only the window for this type is removed. The method does nothing when the
     * fragment is null, has no view yet, or its root is not a ViewGroup.
     */
    public final void removeBuyWindow(Fragment fragment, String type) {
        if (fragment == null) {
            return;
        }

        if (fragment.getView() == null) {
            return;
        }

        if (!(fragment.getView() instanceof ViewGroup)) {
            return;
        }

        String key = "BuyFloating" + type;
        ViewGroup v = (ViewGroup) fragment.getView();
        BuyGuideFloatingWindow buyWindow = v.findViewWithTag(key);
        if (buyWindow != null) {
            removeFromParent(buyWindow);
        }
    }

    /**
     * Assumes the parent is a ViewGroup; a child without a parent is left alone.
     */
    public final void removeFromParent(View child) {
        if (child != null && child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
    }

    /**
     * Each call starts a new thread, so the SDK session lookup and the report run off the main
     * thread. A code of 10000 is treated as success: the session token is reported and uploaded,
     * and the upload's response and failure are both ignored. Any other code is reported as a
     * failure with the code as a string. It is called from both withdraw branches and on every
     * login change.
     */
    public final void reportSecuritySession() {
        new Thread() {
            @Override
            public void run() {
                SecurityDevice device = SecurityDevice.getInstance();
                SecuritySession session = device.getSession();
                int code = session.code;
                if (10000 != code) {
                    report("getSessionFailed", "SecurityDevice", ImmutableMap.of("code", Integer.toString(code)));
                } else {
                    report("getSessionOk", "SecurityDevice", ImmutableMap.of("session", Strings.nullToEmpty(session.session)));
                    UsersServiceBackend.UpdateAliYuncengRequest request = new UsersServiceBackend.UpdateAliYuncengRequest();
                    request.deviceToken = session.session;
                    NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class).updateAliYunceng(request).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Asynchronous. An unsuccessful response, an empty body or show == false removes any window
     * already shown for this type. A network failure leaves the screen as it is. The type and
     * fragment are captured, so the response acts on the fragment passed in, even if another tab
     * is current by then.
     */
    public void requestBuyInfo(final String type, final Fragment fragment) {
        NetworkConfig.getApiRetrofit().create(BuyServiceBackend.class).requestTabBuyInfoV3(type).enqueue(new Callback<DramaTabBuyInfoModel>() {
            @Override
            public void onResponse(Call<DramaTabBuyInfoModel> call, Response<DramaTabBuyInfoModel> response) {
                if (!response.isSuccessful() || response.body() == null || !response.body().show) {
                    removeBuyWindow(fragment, type);
                    return;
                }

                DramaTabBuyInfoModel model = response.body();
                showBuyGuideWindow(model, fragment, type);
            }

            @Override
            public void onFailure(Call<DramaTabBuyInfoModel> call, Throwable t) {
            }
        });
    }

    /**
     * The tag lookup makes repeated calls reuse one window per type instead of stacking copies; an
     * existing window just gets the new data. A new window is placed 70 dp above the bottom and
     * centred, but only inside a FrameLayout or ConstraintLayout root. For any other root it is
     * created but never added, so the getParent check skips setData and it never shows.
     */
    public void showBuyGuideWindow(DramaTabBuyInfoModel model, final Fragment fragment, final String type) {
        if (fragment == null) {
            return;
        }

        if (fragment.getView() == null) {
            return;
        }

        if (!(fragment.getView() instanceof ViewGroup)) {
            return;
        }

        String key = "BuyFloating" + type;

        ViewGroup v = (ViewGroup) fragment.getView();
        BuyGuideFloatingWindow buyWindow = v.findViewWithTag(key);

        if (buyWindow == null) {
            buyWindow = new BuyGuideFloatingWindow(fragment.getContext());
            buyWindow.setTag(key);
            if (v instanceof FrameLayout) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lp.bottomMargin = ScreenUtils.dp2px(70.0F);
                v.addView(buyWindow, lp);
            } else if (v instanceof ConstraintLayout) {
                ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.bottomMargin = ScreenUtils.dp2px(70.0F);
                lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                v.addView(buyWindow, lp);
            }
        }

        // True both for a window that was found and for one just added, so an existing window is
        // refreshed and made visible again after an earlier hide.
        if (buyWindow.getParent() != null) {
            buyWindow.setData(model);
            buyWindow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from every onStart. It reports each signal separately, and reports "unsafe" only when
     * root and accessibility are both present. Emulator means no Bluetooth adapter or name, or no
     * light sensor. Any exception, such as a missing system service, ends the method, and no later
     * report is sent.
     */
    public void checksystemsetting(Context context) {
        try {
            boolean isrooted = isDeviceRooted();
            boolean isaccessibility = ((AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();
            // A missing setting counts as 0, so adb is reported only when the value is positive.
            boolean isadbcheck = Settings.Secure.getInt(getContentResolver(),
                    "adb_enabled", 0) > 0;
            boolean isEmulator = notHasLightSensorManager(context);
            if (checkBlueTooth() || isEmulator) {
                this.report("isemulator", "checkenv", null);
            }
            if (isrooted && isaccessibility) {
                this.report("unsafe", "checkenv", null);
            }
            if (isrooted) {
                this.report("root", "checkenv", null);
            }
            if (isaccessibility) {
                this.report("accessibty", "checkenv", null);
            }
            if (isadbcheck) {
                this.report("enableadb", "checkenv", null);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Paths probed by hasSuFiles. Any one of them existing counts as root.
     */
    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    /**
     * Build.TAGS can be null, and that case counts as not test-keys.
     */
    public final boolean isTestKeysBuild() {
        final String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    public final boolean hasSuFiles() {
        for (String path : SU_PATHS) {
            File f = new File(path);
            if (f.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs which su and treats any first output line as a found binary. Any throwable, including a
     * missing which binary, yields false. The finally block destroys the child process on every
     * path, including the early returns.
     */
    public final boolean hasSuCommand() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which",
                    "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            if (in.readLine() != null) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Counts as an emulator signal when there is no default adapter or the adapter reports an
     * empty name. checksystemsetting combines it with the light-sensor check.
     */
    public boolean checkBlueTooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return true;
        } else {
            if (TextUtils.isEmpty(bluetoothAdapter.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否被root
     *
     * @return true说明经过了root   false说明没有root
     */
    public boolean isDeviceRooted() {
        // The short-circuit order tries the cheap build-tag and file checks first and starts a
        // process only when both are false.
        return isTestKeysBuild() || hasSuFiles() || hasSuCommand();
    }

    /**
     * 是否存在光传感器来判断是否为模拟器
     *
     * @param context
     * @return true为模拟器
     */
    public boolean notHasLightSensorManager(Context context) {
        // A null SensorManager would throw here; the only caller, checksystemsetting, catches that
        // and skips the rest of its reports.
        SensorManager sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (null == sensor) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The reward info is set before the ad starts so that the reward is tagged as coming from
     * "showAd". The hint toast stays up until the ad shows or completes. A completed ad only shows
     * a message, chosen by skip. The onError callback carries the placement into onShowAdResult,
     * which reports and refreshes the page.
     */
    public final void showAdDialog(final String type, String key) {
        RewardHelper.setAdInfo(ImmutableMap.of("roomType", "showAd", "msgId",
                "showAd"));

        Toast toast = RewardAdManager.showHint(this);
        RewardAdManager.showAdForSlot(this, key, "showAd", new AdController.AdCallback() {
            @Override
            public void onShow() {
                toast.cancel();
            }

            @Override
            public void onError(String errMsg) {
                onShowAdResult(type, errMsg);
            }

            @Override
            public void onComplete(boolean skip) {
                toast.cancel();
                if (skip) {
                    ToastUtils.show(MainActivityV2.this, "跳过广告无法获得奖励");
                } else {
                    ToastUtils.show(MainActivityV2.this, "加载广告失败，请稍候再试");
                }
            }
        });
    }

    /**
     * pendingTab is stored so that onResume and onLoginStateChanged can repeat the selection
     * later. handler2 is null until onCreate creates it. A default tab chosen while onCreate
     * builds the tabs is therefore only recorded, and is re-selected on a later resume or login
     * change. A null pendingTab makes selectFragment return false at its empty-key check.
     */
    public final void scheduleTabSelect(String pendingTab) {
        this.pendingTab = pendingTab;
        if (handler2 != null) {
            handler2.postDelayed(() -> selectTabAndRequestBuy(pendingTab), 500);
        }
    }

    /**
     * Copy of the config's tabsV2. loadTabsFromConfig replaces it with a new list, while setTabs
     * refills the same list. selectFragment iterates it without a null check, so it must be set
     * before any tab selection.
     */
    public ArrayList<AppServerBackend.Config.ItemV2> tabItems;

    /**
     * Time in milliseconds of the back press that showed the exit prompt. A second press within
     * 2000 ms of it exits.
     */
    public long lastBackPressTime = 0;
    /**
     * Set each time scheduleBannerAd passes all its checks. onStart resets it to 0, so the
     * bannerAdTime gap does not carry over from before the screen was stopped.
     */
    public long lastBannerAdTime = 0;
    /** Set at the start of onCreate. */
    public boolean created = false;
    /** Whether the config's login prompt has been shown already. */
    public boolean configShown = false;
    /** App id and channel, reported with every event of this screen. */
    public String appId = "com.obbevel.jinmiao";
    public long channel = 0L;

    /**
     * The reward ad of the given type played to the end (BaseRewardAd hands the reward over
     * through onError with the ad's placement); the ad has recorded and reported its reward, so
     * the current page reloads its counts.
     */
    public void onShowAdResult(String type, String placement) {
        report("showAdCompleted", type, ImmutableMap.of("info", Strings.nullToEmpty(placement)));
        // getCurrentFragmentStatic reads currentFragment when the callback runs, so the refresh
        // goes to whatever page is showing when the ad finishes, not the page that started it.
        if (getCurrentFragmentStatic(this) instanceof Refreshable) {
            ((Refreshable) getCurrentFragmentStatic(this)).refresh();
        }
    }

    /**
     * Back handling runs in this order. First, the first visible fragment gets the key if it is a
     * KeyHandler, and true from it ends the handling. Else a root tab with a non-empty back stack
     * pops through onClose. Otherwise a double press exits. Example: a press at 0 ms shows the
     * prompt; one at 1500 ms is within 2000 ms and finishes every activity; one at 2500 ms shows
     * the prompt again and restarts the window. Any exception swallows the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Fragment visibleFragment = null;
                if (fragmentManager != null) {
                    List<Fragment> fragments = fragmentManager.getFragments();
                    if (fragments != null) {
                        for (Fragment f : fragments) {
                            if (f.isVisible()) {
                                visibleFragment = f;
                                break;
                            }
                        }
                    }
                }
                // A KeyHandler that returns false skips the back-stack branch and goes straight to
                // the exit prompt.
                if (visibleFragment instanceof KeyHandler) {
                    if (((KeyHandler) visibleFragment).onKeyDown(keyCode, event)) {
                        return true;
                    }
                } else if (visibleFragment instanceof BaseFragment
                        && isRootTab(((BaseFragment) visibleFragment).getType()) && !backStack.isEmpty()) {
                    onClose((BaseFragment) visibleFragment);
                    return true;
                }

                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtils.show(this, "再按一次退出");
                    lastBackPressTime = System.currentTimeMillis();
                    return true;
                }
                ActivityStack.getInstance().finishAll();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    /**
     * Only root-tab fragments act on close. The last back-stack entry is removed before
     * re-selecting it with fromBackStack true, so selectFragment neither pushes nor rewrites the
     * stack during the replay. With an empty stack, the duoduo version returns to the last "my"
     * tab ("mychat", "find", else "chatmy"); other versions go to "video", which selectFragment
     * maps to "feed".
     */
    @Override
    public void onClose(BaseFragment fragment) {
        if (isRootTab(fragment.getType())) {
            if (!backStack.isEmpty()) {
                BackStackEntry backStackEntry = backStack.get(backStack.size() - 1);
                backStack.remove(backStack.size() - 1);

                String type = backStackEntry.tabType;
                Object param0 = null;
                Object param1 = null;
                Object param2 = null;
                if (backStackEntry.fragmentState != null) {
                    param0 = backStackEntry.fragmentState.first;
                    param1 = backStackEntry.fragmentState.second;
                    param2 = backStackEntry.fragmentState.third;
                }

                selectFragment(type, true, param0, param1, param2);
                return;
            }

            if (AppServer.isDuoduoVersion()) {
                if (lastMyTab.equals("mychat")) {
                    selectFragment("mychat", true, null, null, null);
                } else if (lastMyTab.equals("find")) {
                    selectFragment("find", true, null, null, null);
                } else {
                    selectFragment("chatmy", true, null, null, null);
                }
            } else {
                selectFragment("video", true, null, null, null);
            }
        }
    }

    /**
     * These fields stay null until ButterKnife.bind in onCreate, which is why mainBottomLayout is
     * null-checked where tabs are rebuilt.
     */
    @BindView(R.id.mainBottomLayout)
    public LinearLayout mainBottomLayout;
    @BindView(R.id.mainBottomDivider)
    public View mainBottomDivider;
    @BindView(R.id.headerBar)
    public View headerBar;
    @BindView(R.id.headerBarv2)
    public View headerBarv2;

    @BindView(R.id.bannerView)
    public NoticeBannerView bannerView;

    @BindView(R.id.followBtn)
    public View followBtn;
    @BindView(R.id.feedBtn)
    public TextView feedBtn;

    @BindView(R.id.findBtn)
    public TextView findBtn;
    @BindView(R.id.hotBtn)
    public TextView hotBtn;
    @BindView(R.id.hotlistBtn)
    public TextView hotlistBtn;

    @BindView(R.id.myBtn)
    public View myBtn;
    @BindView(R.id.searchBtn)
    public View searchBtn;
    @BindView(R.id.liveBtn)
    public View liveBtn;
    @BindView(R.id.addVideoBtn)
    public View addVideoBtn;

    /**
     * Holds the type of every config item in order, including those skipped as unknown, because
     * each type is added before the icon switch. selectFragment uses it to create the history
     * fragment only when such a tab is configured.
     */
    public LinkedList<String> tabTypes = new LinkedList<>();
    /**
     * Only buttons actually added to the bar, each tagged with its ItemV2. The loops in
     * selectFragment, gotoPage and onLoginStateChanged cast that tag and read its type.
     */
    public List<BottomView> bottomViews = new ArrayList<>();

    public boolean pendingLogin = false;
    public boolean pendingRefresh = false;
    /**
     * Key of the comment list last shown. Starting from "", the first non-empty key clears any
     * stale items. After that, items are cleared only when the key changes, so reopening the same
     * key keeps the loaded list.
     */
    public String commentKey = "";
    public CommentDialog commentDialog;

    /**
     * created is set before anything else. The saved bundle is cleared before super.onCreate, so
     * no saved fragment state is restored and the tabs are rebuilt from scratch;
     * onSaveInstanceState clears its bundle for the same reason.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        // Copied before the views are bound, because loadTabsFromConfig later in onCreate may
        // already select a tab, and selectFragment iterates this list.
        tabItems = new ArrayList<>(AppServer.getConfig(this).tabsV2);

        fragmentManager = getSupportFragmentManager();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        pushPayload = getIntent().getStringExtra("push");
        pushId = getIntent().getStringExtra("pushid");
        kuaishouVideoId = getIntent().getStringExtra("ksvid");

        setContentView(R.layout.activity_main_v2);

        StatusBarUtils.apply(this);
        // Hides the whole window's view tree from accessibility services.
        ViewCompat.setImportantForAccessibility(getWindow().getDecorView(), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        // Must run before any of the bound views below are touched.
        ButterKnife.bind(this);
        // Two header toggle groups whose selection state is kept only by these listeners:
        // follow/feed, and find/hot/hotlist. The find and hot buttons open the "follow" and "feed"
        // fragments.
        followBtn.setSelected(false);

        feedBtn.setSelected(true);

        findBtn.setSelected(false);
        hotBtn.setSelected(true);
        hotlistBtn.setSelected(false);
        // The hotlist button is made visible only when the stored fixed value is non-zero;
        // otherwise it keeps the visibility set in the layout.
        if (DeviceInfo.getFixedValue(this) != 0) {
            hotlistBtn.setVisibility(View.VISIBLE);
        }

        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followBtn.setSelected(true);
                feedBtn.setSelected(false);
                selectFragment("follow", false, null, null, null);
            }
        });
        feedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followBtn.setSelected(false);
                feedBtn.setSelected(true);
                selectFragment("feed", false, null, null, null);
            }
        });

        findBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findBtn.setSelected(true);
                hotBtn.setSelected(false);
                hotlistBtn.setSelected(false);
                selectFragment("follow", false, null, null, null);
            }
        });
        hotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findBtn.setSelected(false);
                hotBtn.setSelected(true);
                hotlistBtn.setSelected(false);
                selectFragment("feed", false, null, null, null);
            }
        });

        hotlistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findBtn.setSelected(false);
                hotBtn.setSelected(false);
                hotlistBtn.setSelected(true);
                selectFragment("hotlist", false, null, null, null);
            }
        });

        // Goes through gotoPage, which shows the "profile" fragment via selectFragment.
        myBtn.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View view) {
                EventBus.getDefault().post(new ValueHolder("profile"));
            }
        });

        // Search and upload both need a base login and start the WeChat login instead when there
        // is none.
        searchBtn.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                } else {
                    EventBus.getDefault().post(new ValueHolder("search"));
                }
            }
        });

        addVideoBtn.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                } else {
                    EventBus.getDefault().post(new ValueHolder("uploadVideo"));
                }
            }
        });

        // The live button shows only when the live SDK finished initialising and the config
        // enables it; it is checked once at creation.
        if (Application.get().ttliveInited && AppServer.getConfig(this).enableTTLive) {
            liveBtn.setVisibility(View.VISIBLE);
        } else {
            liveBtn.setVisibility(View.GONE);
        }

        liveBtn.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                EventBus.getDefault().post(new ValueHolder("ttlive"));
            }
        });

        // Does nothing unless the static configLoaded is already true, which happens when an
        // earlier instance got the config. Otherwise the tabs are built when onConfigGot arrives.
        loadTabsFromConfig();

        StatusBarUtils.apply(this);

        // A Handler created without a Looper binds to the current thread, the main thread here.
        // Everything posted through it runs there and is cleared in onDestroy.
        handler2 = new Handler();

        // 获取User-Agent
        WebView webView = new WebView(this);
        // A short-lived WebView is created only to read the default User-Agent string and is
        // destroyed right after.
        DeviceInfo.setUserAgent(webView.getSettings().getUserAgentString());
        webView.destroy();
        DeviceInfo.saveUuid(this);

        pageStartTime = TimeUtils.now();
        // Starts the banner check loop 1 s after creation; scheduleBannerAd keeps reposting
        // itself.
        handler2.postDelayed(() -> scheduleBannerAd(), 1000);

        handler2.postDelayed(() -> startChatServiceIfEnabled(), 3000);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onDestroy() {
        // Drops every pending handler2 task, including the self-reposting banner loop and delayed
        // tab selections, so none of them runs against a destroyed activity.
        handler2.removeCallbacksAndMessages(null);
        Reporter.flush();
        if (rewardCall != null) {
            rewardCall.cancel();
        }
        super.onDestroy();
    }

    public Fragment getSelectedFragment() {
        return currentFragment;
    }

    public static class WebReadConfig {
        public int interval;
        public String url;
        public String title;
        public String note;
    }

    /**
     * A sticky subscriber, so a request posted before this activity registered is still delivered.
     * It is removed at once so it is not delivered again. A few keys are handled before the
     * finishing check. The rest first try selectFragment, and only a key with no fragment reaches
     * the activity branches. "profile", for example, ends at selectFragment, while "withdraw"
     * falls through to its branch.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void gotoPage(ValueHolder value) {
        EventBus.getDefault().removeStickyEvent(value);
        // Without a "ttvideo" or "video" tab to show it in, the video list opens as its own
        // activity.
        if ("ttvideo".equals(value.getKey()) && findTabItem("ttvideo") == null && findTabItem("video") == null) {
            startActivity(new Intent(this, TTVideoActivity.class));
            return;
        }

        if ("ttlive".equals(value.getKey())) {
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new SessionOptions(false));
                return;
            }
        }

        if ("tasks".equals(value.getKey())) {
            Intent intent = new Intent(this, ChatRoomActivity.class);
            intent.putExtra("type", "user");
            intent.putExtra("id", "1");
            startActivity(intent);
            return;
        }

        if (isFinishing() || isDestroyed()) {
            return;
        }

        report(value.getKey(), "GotoPageMessage", null);

        // Turns the bar's first "find" button into its back-to-top state, with swapped icon and
        // label. Nothing is selected.
        if ("goto_top".equals(value.getKey())) {
            for (int i = 0; i < bottomViews.size(); ++i) {
                BottomView bv = bottomViews.get(i);
                AppServerBackend.Config.ItemV2 tab = (AppServerBackend.Config.ItemV2) bv.getTag();
                if (tab.type.equals("find")) {
                    bv.showBackTop = true;
                    bv.iconSwapped = true;
                    bv.setText("回顶部");
                    bv.setIconResourcesAndShow(R.mipmap.tab_ic_backtop, R.mipmap.tab_ic_chat_find);
                    break;
                }
            }
            return;
        }

        // One CommentDialog is reused. value carries the comment key and extra the title.
        if ("message".equals(value.getKey())) {
            if (commentDialog == null) {
                commentDialog = new CommentDialog();
            }
            commentDialog.key = (String) value.getValue();
            commentDialog.title = (String) value.getExtra();
            if (commentKey != null && !commentKey.equals(commentDialog.key)) {
                commentKey = commentDialog.key;
                if (commentDialog.items != null) {
                    commentDialog.items.clear();
                }
            }
            commentDialog.show(getSupportFragmentManager(), "comment");
            return;
        }

        if (selectFragment(value.getKey(), false, value.getValue(), value.getExtra(), value.getOther())) {
            return;
        }

        // Reached only when selectFragment refused "xianwan" above, which it does when no base
        // login exists.
        if ("xianwan".equals(value.getKey())) {
            selectFragment("xianwan", false, "", "", "");
            if (!Strings.isNullOrEmpty((String) value.getValue())) {
                openXianwanAd((String) value.getValue());
            }
        } else if ("duoyou".equals(value.getKey())) {
            selectFragment("game", false, "", "", "");

            // The list is opened first, and a given ad id opens its detail page on top of it.
            openDyAd(null);
            if (!Strings.isNullOrEmpty((String) value.getValue())) {
                openDyAd((String) value.getValue());
            }
        } else if ("withdraw".equals(value.getKey())) {
            reportSecuritySession();
            if (AppServer.hasBaseLogged()) {
                // A multi-process MMKV flag chooses which withdraw screen opens.
                MMKV kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
                if (kv.getBoolean("useWithdrawV3", false)) {
                    startActivity(new Intent(MainActivityV2.this, ChatDoWithdrawV3Activity.class));
                } else {
                    startActivity(new Intent(MainActivityV2.this, ChatWithdrawActivity.class));
                }
            } else {
                EventBus.getDefault().post(new SessionOptions());
            }

        } else if ("withdraw_any".equals(value.getKey())) {
            reportSecuritySession();
            if (AppServer.hasBaseLogged()) {
                startActivity(new Intent(MainActivityV2.this, ChatDoWithdrawActivity.class));
            } else {
                EventBus.getDefault().post(new SessionOptions());
            }
        } else if ("demo".equals(value.getKey())) {
            startActivity(new Intent(MainActivityV2.this, WithdrawDemoActivity.class));
        } else if ("news".equals(value.getKey())) {
            Intent intent = new Intent(this, WebviewActivityPlus.class);
            intent.putExtra("url", (String) value.getValue());
            intent.putExtra("title", "新闻");
            startActivity(intent);
        } else if ("withdrawV2".equals(value.getKey())) {
            startActivity(new Intent(MainActivityV2.this, ImmediatelyWithdrawActivity.class));
        } else if ("web".equals(value.getKey())) {
            Intent intent = new Intent(this, WebviewActivityPlus.class);
            intent.putExtra("url", (String) value.getValue());
            intent.putExtra("title", (String) value.getExtra());
            startActivity(intent);
        } else if ("games".equals(value.getKey())) {
            startActivity(new Intent(MainActivityV2.this, GameCenterActivity.class));

        } else if ("search".equals(value.getKey())) {
            startActivity(new Intent(MainActivityV2.this, SearchTasksActivity.class));
        } else if ("wxread".equals(value.getKey())) {
            openMiniProgram((String) value.getValue(), (String) value.getExtra());
        } else if ("webread".equals(value.getKey())) {
            Intent it2 = new Intent(MainActivityV2.this, SearchTaskWebActivity.class);
            // The extra carries a JSON WebReadConfig whose url, note, title and interval are
            // passed on to the task web page.
            WebReadConfig config = new Gson().fromJson((String) value.getExtra(), WebReadConfig.class);
            it2.putExtra("url", config.url);
            it2.putExtra("note", config.note);
            it2.putExtra("title", config.title);
            it2.putExtra("interval", config.interval);
            startActivity(it2);
        } else if ("yuwan".equals(value.getKey())) {
            selectFragment("game", false, "", "", "");

            if (AppServer.getConfig(AppServer.getApp()).enableYuwan && Application.get().yuwanInited) {
                if (Strings.isNullOrEmpty((String) value.getValue())) {
                    YwSDK_WebActivity.Companion.open(this);
                } else {
                    YwSDK_WebActivity.Companion.open(this, (String) value.getValue());
                }
            }
        } else if ("uploadVideo".equals(value.getKey())) {
            requestOnePermission(getRequestPermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    x -> handleUploadPermission(x));
        } else if ("badge".equals(value.getKey())) {
        } else if ("wechat".equals(value.getKey())) {
            // The code is put on the clipboard, as both label and text, before WeChat opens. If
            // WeChat has no launch intent, the code is copied and nothing else happens.
            String code = (String) value.getValue();
            if (!Strings.isNullOrEmpty(code)) {
                try {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(code, code));
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }

            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (launchIntent == null) {
                // 未安装微信
                return;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = launchIntent.getComponent();
            intent.setComponent(cn);
            startActivity(intent);
        } else if ("jukan".equals(value.getKey())) {
        } else if ("bindmobile".equals(value.getKey())) {
            startActivity(new Intent(this, BindMobileActivity.class));
        } else if ("walk".equals(value.getKey())) {
            startActivity(new Intent(this, WalkActivity.class));
        } else if ("push".equals(value.getKey())) {
            Intent intent = new Intent();
            // Opens this app's system details page, where notification settings can be reached.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData (Uri.parse ("package:" + getPackageName ()));
            startActivity (intent);
        } else if ("live".equals(value.getKey())) {
        } else if ("shanhu".equals(value.getKey())) {
            openShanhu((String)value.getValue(), (String)value.getExtra());
        } else if ("shanhu2".equals(value.getKey())) {
            openShanhu2((String)value.getValue(), (String)value.getExtra());
        } else if ("ttlive".equals(value.getKey())) {
        } else if ("share_wx".equals(value.getKey())) {
            shareToWechat((String) value.getValue());
        } else if ("voiceAd".equals(value.getKey())) {

        } else if ("chat".equals(value.getKey())) {
            Intent it = new Intent(this, ChatRoomActivity.class);
            it.putExtra("type", (String) value.getValue());
            it.putExtra("id", (String) value.getExtra());
            startActivity(it);
        } else if ("user".equals(value.getKey())) {
            Intent it = new Intent(this, FriendInfoActivity.class);
            it.putExtra("uid", (String) value.getValue());
            it.putExtra("openFromChat", !Strings.isNullOrEmpty((String) value.getExtra()));
            startActivity(it);
        } else if ("create_room".equals(value.getKey())) {
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new SessionOptions());
                return;
            }
            Intent it = new Intent(this, CreateRoomActivity.class);
            it.putExtra("param0", (String) value.getValue());
            startActivity(it);
        } else if ("room_setting".equals(value.getKey())) {
            Intent it = new Intent(this, RoomSettingActivity.class);
            it.putExtra("type", (String) value.getValue());
            it.putExtra("id", (String) value.getExtra());
            startActivity(it);
        } else if ("members".equals(value.getKey())) {
            Intent it = new Intent(this, RoomMembersActivity.class);
            it.putExtra("type", (String) value.getValue());
            it.putExtra("id", (String) value.getExtra());
            startActivity(it);
        } else if ("my_rooms".equals(value.getKey())) {
            Intent it = new Intent(this, DSearchRoomsActivity.class);
            it.putExtra("touid", true);
            startActivity(it);
        } else if ("search_rooms".equals(value.getKey())) {
            if (AppServer.isDuoduoVersion()) {
                startActivity(new Intent(MainActivityV2.this, DSearchRoomsActivity.class));
            } else {
                startActivity(new Intent(MainActivityV2.this, SearchRoomsActivity.class));
            }
        } else if ("edit_profile".equals(value.getKey())) {
            startActivity(new Intent(MainActivityV2.this, EditProfileActivity.class));
        } else if ("post".equals(value.getKey())) {
            startActivityForResult(new Intent(this, DPostActivity.class), 1001);
        } else if ("setting".equals(value.getKey())) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if ("showAd".equals(value.getKey())) {
            showAdDialog((String) value.getValue(), (String) value.getExtra());
        } else if ("market".equals(value.getKey())) {
            AppMarket.openAppComment(this);
        } else if ("my".equals(value.getKey())) {
            startActivity(new Intent(MainActivityV2.this, ChatProfileActivity.class));
        } else if ("calendar".equals(value.getKey())) {
            if (!Strings.isNullOrEmpty((String) value.getValue())) {
                // Kept in the static calendarInfo so that the retry after the permission result
                // can reuse it.
                calendarInfo = new Gson().fromJson((String) value.getValue(), CalendarInfo.class);
                addCalendarEvent(true);
            }
        } else if ("jumeng".equals(value.getKey())) {
        } else if ("invite".equals(value.getKey())) {
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new SessionOptions(false));
                return;
            }
            startActivity(new Intent(MainActivityV2.this, InviteActivity.class));
        } else if ("historyDrama".equals(value.getKey())) {
            startActivity(new Intent(MainActivityV2.this, DramaHistoryActivity.class));
        } else if ("buy".equals(value.getKey())) {
            // value carries a JSON PayModel; nothing happens when it parses to null.
            PayModel model = new Gson().fromJson((String) value.getValue(), PayModel.class);
            if (model != null) {
                applyPayModel(model);
            }
        }
    }

    /**
     * The URL is copied before WeChat's launcher activity is started as a new task. A clipboard
     * failure is printed and does not stop the launch.
     */
    public final void shareToWechat(String url) {
        try {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("", url));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        report("openWechat", "shareWithWechat", null);
        Intent intent=new Intent();
        ComponentName cmp=new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivity(intent);
    }

    /**
     * flag is true on the first attempt, which may ask for WRITE_CALENDAR with request code 2 and
     * return. The retry after the grant passes false to skip that check. Seconds become
     * milliseconds with long arithmetic: a start of 3,000,000 gives 3,000,000,000 ms, which would
     * overflow in int. insertEvent returning 0 counts as success; the server is then told the
     * type, and on its reply an ApiError event is posted and the current page refreshes.
     */
    public final void addCalendarEvent(boolean flag) {
        if (calendarInfo == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23 && flag) {
            if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.WRITE_CALENDAR}, 2);
                return;
            }
        }
        CalendarEvent calendarEvent =new CalendarEvent(Strings.nullToEmpty(calendarInfo.title),
                Strings.nullToEmpty(calendarInfo.desc),
                Strings.nullToEmpty(calendarInfo.local),
                calendarInfo.start * 1000L, calendarInfo.end * 1000L, 0, calendarInfo.rule);
        try {
            if (CalendarHelper.insertEvent(this, calendarEvent) == 0) {
                report("OK", "WRITE_CALENDAR", null);
                ToastUtils.show(this, "已为你添加提醒");
                NetworkConfig.getApiRetrofit().create(TasksServiceBackend.class).updateCalendar(calendarInfo.type).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        EventBus.getDefault().post(new ApiError());
                        if (getCurrentFragmentStatic(MainActivityV2.this) instanceof Refreshable) {
                            ((Refreshable)getCurrentFragmentStatic(MainActivityV2.this)).refresh();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });
            } else {
                report("fail", "WRITE_CALENDAR", null);
                ToastUtils.show(this, "添加提醒失败");
            }
        } catch (Exception ex) {
            report("Exception", "WRITE_CALENDAR", ImmutableMap.of("msg", ex.getMessage() + ""));
            ToastUtils.show(this, "添加提醒失败");
        }
    }

    /**
     * Both types share one fragment stored under the tag "video".
     */
    public final boolean isVideoTab(String key) {
        return "feed".equals(key) || "userVideos".equals(key);
    }

    /**
     * Root tabs are the pages whose state selectFragment saves to backStack before switching away,
     * and whose close pops that stack.
     */
    public final boolean isRootTab(String key) {
        return isVideoTab(key) || "profile".equals(key) || "follow".equals(key) || "search".equals(key) || "followlist".equals(key) || "imessage".equals(key) || "hotlist".equals(key) || "user_home".equals(key) || "duoduo_video".equals(key);
    }

    /**
     * Returns the first item of that type, or null when there is none or the list was never set.
     */
    public final AppServerBackend.Config.ItemV2 findTabItem(String type) {
        if (tabItems == null) {
            return null;
        }
        for (AppServerBackend.Config.ItemV2 item : tabItems) {
            if (item.type.equals(type)) {
                return item;
            }
        }
        return null;
    }

    // 更新底部导航内容
    public final boolean selectFragment(String key, boolean fromBackStack, Object param0, Object param1, Object param2) {
        // "ttvideo" is an alias for "video", which later becomes "feed".
        if ("ttvideo".equals(key)) {
            key = "video";
        }

        if (Strings.isNullOrEmpty(key)) {
            return false;
        }

        if (isFinishing()) {
            return false;
        }

        // When all three params are null or empty, the config tab's param0/param1 are used. That
        // lets callers pass "" and get each tab's configured defaults; param2 is not filled this
        // way.
        if ((param0 == null || Strings.isNullOrEmpty(param0.toString()))
                && (param1 == null || Strings.isNullOrEmpty(param1.toString()))
                && (param2 == null || Strings.isNullOrEmpty(param2.toString()))) {
            for (AppServerBackend.Config.ItemV2 item : tabItems) {
                if (item.type != null && item.type.equals(key)) {
                    param0 = item.param0;
                    param1 = item.param1;
                    break;
                }
            }
        }

        // These two pages need a base login. The login prompt is posted and false is returned, so
        // callers such as gotoPage fall through to their own handling.
        if (("xianwan".equals(key) || "gua".equals(key)) && !AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions(false));
            return false;
        }

        report("selectFragment", "", ImmutableMap.of("selected", key));

        int tabCount = bottomViews.size();

        // The back stack is only reshaped for a fresh selection; replays from onClose pass
        // fromBackStack and leave it as it is.
        if (!fromBackStack) {
            if (key.equals("video")) { //1.如果前一个页面是视频页，就回到视频列表
                // Case 1: the current page is a root tab. If a "feed" entry is stacked, its saved
                // state is restored, and the stack is cleared either way.
                if (currentFragment != null && currentFragment instanceof BaseFragment
                        && isRootTab(((BaseFragment) currentFragment).getType())) {
                    for (BackStackEntry backStackEntry : backStack) {
                        if (backStackEntry.tabType.equals("feed")) {
                            key = backStackEntry.tabType;
                            param0 = null;
                            param1 = null;
                            param2 = null;
                            if (backStackEntry.fragmentState != null) {
                                param0 = backStackEntry.fragmentState.first;
                                param1 = backStackEntry.fragmentState.second;
                                param2 = backStackEntry.fragmentState.third;
                            }
                            break;
                        }
                    }
                    backStack.clear();
                } else if (!backStack.isEmpty()) { //2.回到上一个页面
                    BackStackEntry backStackEntry = backStack.get(backStack.size() - 1);
                    key = backStackEntry.tabType;
                    param0 = null;
                    param1 = null;
                    param2 = null;
                    if (backStackEntry.fragmentState != null) {
                        param0 = backStackEntry.fragmentState.first;
                        param1 = backStackEntry.fragmentState.second;
                        param2 = backStackEntry.fragmentState.third;
                    }
                    backStack.remove(backStack.size() - 1);
                } else { //3.进入视频列表页面
                    key = "feed";
                }
            } else if ("feed".equals(key) || "follow".equals(key) || "hotlist".equals(key)) { //4.底部导航上的视频
                // Keeps only "feed" or "video" entries of a different type. Example: a stack of
                // feed, profile, follow with key "follow" becomes just feed.
                List<BackStackEntry> newStack = new LinkedList<>();
                for (BackStackEntry backStackEntry : backStack) {
                    if (!backStackEntry.tabType.equals(key) && (backStackEntry.tabType.equals("feed") || backStackEntry.tabType.equals("video"))) {
                        newStack.add(backStackEntry);
                    }
                }
                backStack = newStack;
            } else {
                // Every visible root-tab fragment is pushed with its payload before switching, so
                // returning from the new page restores it. Leaving feed for profile, for example,
                // pushes (feed, feed's payload).
                for (Fragment f : fragmentManager.getFragments()) {
                    if (f instanceof BaseFragment && f.isAdded() && f.isVisible()) {
                        BaseFragment baseFragment = (BaseFragment) f;
                        if (isRootTab(baseFragment.getType())) {
                            BaseFragment.Payload state = baseFragment.createPayload();
                            backStack.add(new BackStackEntry(baseFragment.getType(), state));
                        }
                    }
                }
            }
        }

        if (key.equals("video")) {
            key = "feed";
        }

        // Video tabs share the "video" tag, so "feed" and "userVideos" reuse one added fragment.
        Fragment fResult = isVideoTab(key) ? fragmentManager.findFragmentByTag("video") : fragmentManager.findFragmentByTag(key);
        // Only reached when nothing with that tag is added yet. The cached getters keep one
        // instance per kind so that the identity checks further down compare against the same
        // object.
        if (fResult == null) {
            AppServerBackend.Config.ItemV2 tab = findTabItem(key);
            switch (key) {
                case "search": {
                    fResult = new SearchFragment();
                    break;
                }

                case "disableRecommendVideo":
                case "duoduo_video": {
                    fResult = getVideoFragment();
                    break;
                }
                case "feed":
                case "userVideos": {
                    fResult = getTTVideoFragment();
                    break;
                }
                case "ttdrama": {
                    fResult = getTTDramaFragment();
                    break;
                }
                case "historyDrama":
                    // The history fragment is created only when the config lists a "historyDrama"
                    // tab.
                    if (tabTypes != null && tabTypes.contains(key)) {
                        fResult = getDramaHistoryFragment();
                    }
                    break;
                case "dramaV2":
                    fResult = getDramaV2Fragment();
                    break;
                case "dramaV3":
                    fResult = getDramaV3Fragment();
                    break;
                case "ksdrama": //快手短剧
                    fResult = getKsDramaFragment();
                    break;
                case "dramaFeedV4":
                    fResult = getDramaFeedV4Fragment();
                    break;
                case "dramaFeed":
                    fResult = getTTDramaFeedFragment();
                    break;

                case "dramaV4Vip": {
                    fResult = getDramaVipFragment();
                    break;
                }

                case "dramaV4": {
                    fResult = getDramaV4Fragment();
                    break;
                }
                case "rlDrama":
                    if (rongLiangDramaFragment == null) {
                        rongLiangDramaFragment = new RongLiangDramaFragment();
                    }
                    fResult = rongLiangDramaFragment;
                    break;
                case "rlDramaFeed":
                    if (rlRecommendDramaFragment == null) {
                        rlRecommendDramaFragment = new RlRecommendDramaFragment();
                    }
                    fResult = rlRecommendDramaFragment;
                    break;
                case "roomTab": {
                    fResult = new ChatRoomFragment();
                    break;
                }
                case "flu":
                case "lucky":
                    // These web pages need the config tab's url. Without such a tab nothing is
                    // created, and the method returns false.
                    if (tab != null) {
                        WebViewFragment fragment = new WebViewFragment(tab.url);
                        fResult = fragment;
                    }
                    break;
                case "xianwan":
                    fResult = getXianwanFragment();
                    break;
                case "gua":
                    fResult = new GuaGuaKaFragment();
                    break;
                case "followlist": //我的关注
                    fResult = new FollowListFragment();
                    break;
                case "book":
                case "sns":
                    if (tab != null) {
                        WebViewFragment fragment = new WebViewFragment(tab.url, false);
                        fResult = fragment;
                    }
                    break;
                case "imessage":
                    fResult = new MessageFragment();
                    break;
                case "game":
                case "games":
                    fResult = new GameCenterFragment();
                    break;
                case "ttnews":
                    fResult = new TTNewsFragment();
                    break;
                case "home":
                    fResult = new HomeFragment();
                    break;
                case "answer":
                    fResult = new AnswerVideoFragment();
                    break;
                case "my_vip":
                    fResult = new MyProfileVipFragment();
                    break;
                case "chatmy": {
                    if (AppServer.isDuoduoVersion()) {
                        fResult = new DMyProfileFragment();
                    } else {
                        fResult = new MyProfileFragment();
                    }
                    break;
                }
                case "mychat": {
                    fResult = new ChatFragment();
                    break;
                }
                case "profile": {
                    fResult = new ProfileFragment();
                    break;
                }
                case "contacts": {
                    fResult = new ContactsFragment();
                    break;
                }
                default:
                    break;
            }
            // Only newly created fragments get the listener; fragments found by tag keep theirs
            // from when they were created.
            if (fResult instanceof BaseFragment) {
                ((BaseFragment) fResult).setCloseListener(this);
            }
        }
        if (fResult != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Animations apply only when moving between two root tabs. Going to follow or hotlist
            // slides in from the left, and leaving them slides in from the right. Replays and
            // "feed" slide from the left, and everything else slides from the right.
            if (isRootTab(key) && currentFragment instanceof BaseFragment && isRootTab(((BaseFragment) currentFragment).getType())) {
                if ("follow".equals(key) || "hotlist".equals(key)) {
                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                } else if (currentFragment instanceof BaseFragment && (((BaseFragment) currentFragment).getType().equals("follow")||((BaseFragment) currentFragment).getType().equals("hotlist"))) {
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                } else if (fromBackStack || "feed".equals(key)) {
                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                } else {
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            }

            // Set before the commit, so every later report() in this call is attributed to the new
            // fragment's class.
            currentFragment = fResult;
            if (!fResult.isAdded()) {
                // The tag must match the lookup above: video tabs use "video", and every other
                // page uses its key.
                String tag = !isVideoTab(key) ? key : "video";
                transaction.add(R.id.fragments, fResult, tag);
            }

            // Selecting a page that is already visible refreshes it instead. For a BaseFragment
            // the refresh happens only if its stored type equals the key. Re-tapping "feed" on the
            // feed page refreshes it, while "userVideos" on the shared video fragment only changes
            // its type below.
            if (!fResult.isVisible()) {
                transaction.show(fResult);
            } else if (!(fResult instanceof BaseFragment) || ((BaseFragment)fResult).getType().equals(key)) {
                if (fResult instanceof Refreshable) {
                    ((Refreshable) fResult).refresh();
                }
            }

            // Every other visible fragment is hidden in the same transaction, so one page shows at
            // a time.
            for (Fragment f : fragmentManager.getFragments()) {
                if (f != fResult && f.isVisible()) {
                    transaction.hide(f);
                }
            }
            // Committing now makes the add, show and hide take effect before setType and
            // handleData run. Allowing state loss lets a switch run even after the state was
            // saved.
            transaction.commitNowAllowingStateLoss();
            if (fResult instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fResult;
                // The type is set after the commit and is what isRootTab and the refresh check
                // read on later calls.
                baseFragment.setType(key);
                // handleData runs when param0 or param1 is non-empty. When both are empty it runs
                // only if param2 is non-empty, the restore case from a back-stack payload. With
                // all three empty it is not called.
                if ((param0 == null || param0.equals("")) && (param1 == null || param1.equals(""))) { //用于恢复
                    if (param2 != null && !param2.equals("")) {
                        baseFragment.handleData(param0, param1, param2);
                    }
                } else {
                    baseFragment.handleData(param0, param1, param2);
                }
            }

            headerBar.setVisibility(View.INVISIBLE);
            headerBarv2.setVisibility(View.INVISIBLE);

            // getVideoFragment creates the VideoFragment if it does not exist yet, even when
            // another page is being shown.
            if (fResult == getVideoFragment()) {
                if (isVideoPlaybackPaused()) {
                    videoFragment.setHeadStatusVisible(false);
                } else {
                    videoFragment.setHeadStatusVisible(!key.equals("feed"));
                }
            }

            // Only the TT video fragment's ads run: they resume when it is shown and pause
            // whenever another page is selected.
            if (fResult == getTTVideoFragment()) {
                ttVideoFragment.onResumeAd();
            } else if (ttVideoFragment != null) {
                ttVideoFragment.onPauseAd();
            }

            for (int i = 0; i < tabCount; ++i) {
                boolean selected = false;
                BottomView bv = bottomViews.get(i);
                AppServerBackend.Config.ItemV2 tab = (AppServerBackend.Config.ItemV2) bv.getTag();
                String tabKey = tab.type;
                // A button is highlighted when its type equals the key. A "video" button is also
                // highlighted for any root tab and for "disableRecommendVideo".
                if (key.equals(tabKey) || ((tabKey.equals("video") && isRootTab(key)) || (tabKey.equals("video") &&  TextUtils.equals(key,"disableRecommendVideo")))) {
                    selected = true;
                }
                // A highlighted button is forced visible even if its config item set hide.
                if (selected) {
                    bv.setVisibility(View.VISIBLE);
                }
                if (AppServer.isDuoduoVersion()) {
                    // The duoduo version passes 2 for an unselected button where other versions
                    // pass 1.
                    bv.selectTab(selected ? 0 : 2, selected);
                } else {
                    bv.selectTab(selected ? 0 : 1, selected);
                }
            }

            // Full-screen feed pages get a transparent bar with no divider; every other page gets
            // a white bar.
            int barColor = R.color.white;
            if (key.equals("answer") || key.equals("video") || key.equals("feed") || key.equals("dramaFeed") || key.equals("dramaFeedV4") || key.equals("rlDramaFeed")) {
                barColor = R.color.trans;
            }
            mainBottomLayout.setBackgroundColor(getResources().getColor(barColor));

            // These pages hide the bottom bar and divider completely.
            if (key.equals("user_home") || key.equals("followlist") || key.equals("duoduo_video")) {
                mainBottomLayout.setVisibility(View.GONE);
                mainBottomDivider.setVisibility(View.GONE);
            } else {
                mainBottomLayout.setVisibility(View.VISIBLE);
                mainBottomDivider.setVisibility(View.VISIBLE);
            }
            if (barColor == R.color.trans) {
                mainBottomDivider.setVisibility(View.GONE);
            }

            // Remembers the last "my" style tab so onClose can return to it when the back stack is
            // empty.
            if (key.equals("mychat") || key.equals("chatmy") || key.equals("find")) {
                lastMyTab = key;
            }

            FrameLayout fragments = findViewById(R.id.fragments);
            // New params on every switch reset all margins, so only the current page keeps any.
            // The xianwan, ttlive and roomTab pages get a 55 dp bottom margin, and ttlive also
            // gets 32 dp at the top.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (currentFragment == this.xianwanFragment) {
                params.bottomMargin = ScreenUtils.dp2px(this, 55);
            }
            if (key.equals("ttlive")) {
                params.topMargin = ScreenUtils.dp2px(this, 32);
                params.bottomMargin = ScreenUtils.dp2px(this, 55);
            }
            if (key.equals("roomTab")) {
                params.bottomMargin = ScreenUtils.dp2px(this, 55);
            }
            fragments.setLayoutParams(params);
            EventBus.getDefault().post(new PageEvent());
        }

        // True only when a fragment was found or created and shown. False tells gotoPage and
        // onBottomTabClicked to handle the key themselves.
        return fResult != null;
    }

    /**
     * For each config item, the type is recorded before the icon switch. Unknown types are skipped
     * by continue and get no button. Fall-through cases set custom icons and then share the next
     * case's default icon. The last item marked isDefault wins, even if its type got no button.
     * That tab is selected at once and again 500 ms later for its buy info. With no default tab,
     * "mychat" is selected.
     */
    public final void buildBottomTabs() {
        AppServerBackend.Config.ItemV2 defaultTab = null;
        for (int i = 0; i < tabItems.size(); ++i) {
            AppServerBackend.Config.ItemV2 item = tabItems.get(i);
            tabTypes.add(item.type);
            BottomView button = new BottomView(this);
            if (item.isDefault) {
                defaultTab = item;
            }
            int icon = R.mipmap.add;
            switch (item.type) {
                case "game":
                case "games":
                    // Renames the shared config item itself, so tabItems then holds "games" and
                    // findTabItem("game") no longer matches, while tabTypes keeps "game".
                    item.type = "games";
                case "xianwan":
                case "cmgame":
                    icon= R.mipmap.tab_icon_game;
                    break;
                case "historyDrama":
                    icon= R.mipmap.icon_tab_history;
                    break;
                case "answer":
                    icon= R.mipmap.tab_icon_answer_normal;
                    break;
                case "chatmy":
                case "my_vip":
                    if (AppServer.isDuoduoVersion()) {
                        button.setIconResources(R.drawable.selectprofile, R.drawable.profile);
                    }
                case "my":
                    icon= R.mipmap.tab_icon_mine;
                    break;
                case "mychat":
                    if (AppServer.isDuoduoVersion()) {
                        button.setIconResources(R.mipmap.selectsns, R.mipmap.sns);
                    }
                case "sns":
                    icon= R.mipmap.tab_icon_chat;
                    break;
                case "ttdrama":
                case "rlDrama":
                case "dramaV2":
                case "dramaV4":
                    icon= R.mipmap.tab_icon_video2;
                    break;
                case "withdraw":
                case "home":
                    icon= R.mipmap.tab_icon_wallet;
                    break;
                case "find":
                    button.setIconResources(R.mipmap.tab_ic_chat_find_select, R.mipmap.tab_ic_chat_find);
                case "rlDramaFeed":
                case "dramaFeedV4":
                case "dramaFeed":
                    icon= R.mipmap.tab_ic_chat_find;
                    break;
                case "ttlive":
                    icon= R.mipmap.video;
                    break;
                case "ttnews":
                    icon= R.mipmap.news;
                    break;
                case "contacts":
                case "book":
                case "novel":
                    icon = R.mipmap.book2;
                    break;
                case "create_room": {
                    // Without the duoduo icons this button keeps the default add icon.
                    if (AppServer.isDuoduoVersion()) {
                        button.setIconResources(R.mipmap.selectadd, R.mipmap.add);
                    }
                    break;
                }
                case "dramaV4Vip":
                case "dramaV3":
                    icon= R.mipmap.icon_tab_vip;
                    break;
                case "gua":
                    icon= R.mipmap.tab_icon_raffle_normal;
                    break;
                case "lucky":
                    icon= R.mipmap.draw_white;
                    break;
                case "video":
                case "longVideo":
                    icon= R.mipmap.tab_icon_video;
                    break;
                case "roomTab": {
                    icon = R.mipmap.tab_icon_redpacket_normal;
                    break;
                }
                default:
                    // 未知类型不显示在底部导航
                    continue;
            }

            // Equal weights with zero width split the bar evenly among the buttons added.
            button.setTab(item.name, icon);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            mainBottomLayout.addView(button, params);
            button.setTag(item);
            bottomViews.add(button);
            if (item.hide) {
                button.setVisibility(View.GONE);
            }
            button.setOnClickListener(v -> onBottomTabClicked(v));
        }

        if (defaultTab != null) {
            selectFragment(defaultTab.type, false, defaultTab.param0, defaultTab.param1, null);
            scheduleTabSelect(defaultTab.type);
        } else {
            selectFragment("mychat", false, null, null, null);
        }
    }

    /**
     * Refills the existing tabItems list in place. tabTypes is not cleared here, unlike
     * loadTabsFromConfig, so the earlier types stay in it.
     */
    public final void setTabs(ArrayList<AppServerBackend.Config.ItemV2> tabs) {
        if (tabs == null || tabs.size() == 0) {
            return;
        }

        if (mainBottomLayout != null) {
            mainBottomLayout.removeAllViews();
            bottomViews.clear();
        }

        tabItems.clear();
        tabItems.addAll(tabs);

        buildBottomTabs();
    }

    public Handler handler2;
    public String pendingTab;
    /**
     * Set when onNewIntent carries a "from" extra and cleared in onStop. While set, the splash
     * request is ignored.
     */
    public boolean fromPush;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 188 is the picture selector. For each item the compressed path is taken
        // first, then the cropped path, then the original, each as a file URI.
        if (resultCode == RESULT_OK && requestCode == 188) {
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            ArrayList<Uri> uris = new ArrayList<>();
            for (LocalMedia media : medias) {
                if (media.isCompressed()) {
                    uris.add(Uri.parse("file://" + media.getCompressPath()));
                    continue;
                }
                if (media.isCut()) {
                    uris.add(Uri.parse("file://" + media.getCutPath()));
                    continue;
                }
                uris.add(Uri.parse("file://" + media.getPath()));
            }
            if (medias.size() != 0) {
                uris.toArray(new Uri[medias.size()]);
            }
        }
    }

    /**
     * An intent with an "action" extra is turned into a ValueHolder event and handled by gotoPage
     * like any other navigation request. param0 and param1 become its value and extra.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("onNewIntent " + intent.toString());

        String from = intent.getStringExtra("from");
        if (!Strings.isNullOrEmpty(from)) {
            fromPush = true;
        }

        report(Strings.nullToEmpty(from), "onNewIntent", null);

        String act = intent.getStringExtra("action");
        String param0 = intent.getStringExtra("param0");
        String param1 = intent.getStringExtra("param1");

        if (!Strings.isNullOrEmpty(act)) {
            EventBus.getDefault().post(new ValueHolder(act, param0, param1));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateEvent(OrderStateEvent event) {
        // After a successful order, the tab list is fetched again and the bar is rebuilt if it is
        // non-empty.
        if (event.success) {
            AppServer.getTabList(x -> applyTabList(x));
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the banner timers on each start, so both banner delays are counted from the
        // moment the screen shows again.
        lastBannerAdTime = 0L;
        pageStartTime = TimeUtils.now();
        checksystemsetting(this);
        if (AppServer.hasBaseLogged()) {
            requestMygoldKouling();
        }
        markUidReady();
    }

    @Override
    public void onStop() {
        super.onStop();
        fromPush = false;
        // The stored code is put on the clipboard only when the clipboard holds no text; existing
        // text is never replaced. Errors are printed and ignored.
        String code = AppServer.getKouLingKey();
        if (!Strings.isNullOrEmpty(code)) {
            try {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence text = cmb.getText();
                if (text == null || Strings.isNullOrEmpty(text.toString())) {
                    cmb.setPrimaryClip(ClipData.newPlainText("", code));
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        Reporter.flush();
    }

    /**
     * The sticky config event marks the static configLoaded and builds the tabs. Without a login,
     * device login runs when the config allows it, needing the storage permission on API 23 and
     * later. With a login and need_idcard set, an "idcard" request is posted after 4000 ms.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConfigGot(ApiHeaders headers) {
        EventBus.getDefault().removeStickyEvent(headers);
        configLoaded = true;
        loadTabsFromConfig();

        if (!AppServer.hasBaseLogged()) {
            if (AppServer.getConfig(this).loginWithDevice) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        loginWithDevice();
                    }
                } else {
                    loginWithDevice();
                }
            } else if (!configShown) {
                AppConfig.loginRequired.booleanValue();
            }
        } else {
            if (AppServer.getConfig(MainActivityV2.this).need_idcard) {
                AppExecutors.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ValueHolder("idcard"));
                    }
                }, 4000);
            }

        }
    }

    /**
     * Cleared both before and after super, so the bundle holds nothing and onCreate never restores
     * old fragments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.clear();
        }
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.clear();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTTLiveInited(ResultCode event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (AppServer.hasBaseLogged()) {
            AppServer.hasBaseLogged();
        }
    }

    /**
     * Skipped when the screen was opened from a push or no base login exists. The splash is told
     * it was started from here with the from_main extra.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowSplashActivity(ShowSplashEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (fromPush) {
            return;
        }

        if (!AppServer.hasBaseLogged()) {
            return;
        }

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("from_main", true);
        startActivity(intent);
    }

    /**
     * The reward request that onDestroy cancels if it is still set.
     */
    public Call<TasksServiceBackend.TaskRewardRes> rewardCall;

    /**
     * A no-op until configLoaded is true. It rebuilds from a fresh copy of tabsV2 and clears both
     * bottomViews and tabTypes before buildBottomTabs, so rebuilding does not duplicate buttons.
     */
    public final void loadTabsFromConfig() {
        if (!configLoaded) {
            return;
        }

        tabItems = new ArrayList<>(AppServer.getConfig(this).tabsV2);
        if (mainBottomLayout != null) {
            mainBottomLayout.removeAllViews();
        }
        bottomViews.clear();
        tabTypes.clear();
        buildBottomTabs();
    }

    /**
     * True until the first onResume, which then runs the startup tasks instead of re-selecting
     * pendingTab.
     */
    public boolean firstResumePending = true;
    public String pushId = "";
    public String kuaishouVideoId = "";
    public String pushPayload = "";

    public String lastMyTab = "";
    public boolean feedPending = false;
    public boolean fromBack = false;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Runs on every resume but returns at once once the static flag is set.
        initOaid();

        // The first resume runs the update check after 3000 ms. Later resumes repeat the last
        // scheduled tab selection, which also re-requests its buy info.
        if (firstResumePending) {
            firstResumePending = false;

            AppExecutors.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runStartupTasksStatic(MainActivityV2.this);
                }
            }, 3000);
        } else {
            scheduleTabSelect(pendingTab);
        }
        Application.get().initSDKs();
        AdManager.getInstance().init(Application.get());
    }

    public final void runStartupTasks() {
        UpdateChecker.getInstance().checkUpdate(this, false);
    }

    public final boolean isVideoPlaybackPaused() {
        return false;
    }

    /**
     * Events are attributed to the current fragment's class, or to this activity's class before
     * any fragment is shown, and carry appId, channel and the current time.
     */
    @Override
    public void report(String tag, String label, Map<String, String> map) {
        Fragment fragment = currentFragment;
        Reporter.report((fragment == null ? getClass() : fragment.getClass()).getName(), appId, channel, TimeUtils.now(), tag, label, map);
    }

    /**
     * Static, so it outlives this instance; a recreated activity sees it true and builds its tabs
     * during onCreate.
     */
    public static boolean configLoaded;
    public FragmentManager fragmentManager;
    public Fragment currentFragment;

    /**
     * Static forwarders that let callbacks reach an instance's methods and currentFragment.
     */
    public static boolean selectTabStatic(MainActivityV2 target, String type, boolean explicit,
                                          Object param0, Object param1, Object param2) {
        return target.selectFragment(type, explicit, param0, param1, param2);
    }

    public static void runStartupTasksStatic(MainActivityV2 target) {
        target.runStartupTasks();
    }

    public static Fragment getCurrentFragmentStatic(MainActivityV2 target) {
        return target.currentFragment;
    }

    public static void removeBuyWindowStatic(MainActivityV2 target, Fragment fragment, String type) {
        target.removeBuyWindow(fragment, type);
    }

    /**
     * Most recent entry last: pushes append, and pops remove the last element. selectFragment may
     * replace the list object, so keep no other reference to it.
     */
    public List<BackStackEntry> backStack = new LinkedList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadTasksMessage(ReloadTasksMessage message) {
        throw null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the calendar request from addCalendarEvent. The permission is re-checked
        // directly rather than read from grantResults.
        if (requestCode == 2) {
            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                report("refuse", "WRITE_CALENDAR", null);
                return;
            }
            report("GRANTED", "WRITE_CALENDAR", null);
            // The retry is posted so it runs after this callback returns, and it passes false so
            // no second permission request is made.
            handler2.postDelayed(() -> retryCalendarEvent(), 0);
        }
    }

    @Override
    public void onMessageEvent(LoginState msg) {
        super.onMessageEvent(msg);
        if (msg.hasUser()) {
            Logger.info("restoreCmGameAccount:" + Strings.nullToEmpty(msg.user.cmGameAccount));
        }
    }

    /**
     * Re-initialises the SDKs and re-reports the security session on every login change. Hidden
     * buttons named in msg.tabs are revealed, the message's default tab is selected if given, and
     * the last scheduled tab is re-selected.
     */
    @Override
    public void onLoginStateChanged(LoginState msg) {
        Application.get().initSDKs();
        reportSecuritySession();
        requestMygoldKouling();

        if (msg != null && msg.tabs != null) {
            List<String> values = msg.tabs;
            for (String value : values) {
                for (int i = 0; i < bottomViews.size(); ++i) {
                    BottomView bv = bottomViews.get(i);
                    AppServerBackend.Config.ItemV2 tab = (AppServerBackend.Config.ItemV2) bv.getTag();
                    String key = tab.type;
                    // Only hidden buttons are changed; visible ones are never hidden here.
                    if (bv.getVisibility() != View.VISIBLE && key.equals(Strings.nullToEmpty(value))) {
                        bv.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (!Strings.isNullOrEmpty(msg.defaultTab)) {
                selectFragment(msg.defaultTab, false, null, null, null);
            }

        }

        scheduleTabSelect(pendingTab);
    }

    /**
     * The flag is set only when init returns without throwing, so a throwing init is retried on
     * the next resume. The OAID itself arrives later through onOaidReceived.
     */
    public final void initOaid() {
        if (oaidInited) {
            return;
        }

        try {
            OaidHelper.init(this, (supplier) -> onOaidReceived(supplier));
            oaidInited = true;
        } catch (Throwable e) {
            oaidInited = false;
        }
    }

    /**
     * Static; becomes true once a non-empty uid is seen in onStart and stays true for the process.
     */
    public static boolean uidReady;

    public static CalendarInfo calendarInfo;

    /**
     * Set in onCreate and onStart; the banner's start delay is counted from it.
     */
    public long pageStartTime;

    /**
     * Reposts itself every 1000 ms before any check, so the loop keeps running until onDestroy
     * clears handler2. The duoduo version never reposts, so its loop stops after the first call.
     * Every check must pass: visible window, bannerAdStart seconds since the page started, a video
     * item type other than 2, bannerAdTime seconds since the last banner, and a touch within 60 s.
     * Example: with bannerAdStart 10, nothing happens until 10,000 ms after pageStartTime.
     */
    public final void scheduleBannerAd() {
        if (!AppServer.isDuoduoVersion()) {
            handler2.postDelayed(() -> scheduleBannerAd(), 1000);

            if (getWindow().getDecorView().getVisibility() != View.VISIBLE) {
                return;
            }

            if (TimeUtils.now() < pageStartTime + AppServer.getConfig(MainActivityV2.this).bannerAdStart * 1000) {
                return;
            }

            if (currentFragment instanceof VideoFragment && ((VideoFragment) currentFragment).videoMainView != null && ((VideoFragment) currentFragment).videoMainView.getSelectItemType() == 2) {
                return;
            }

            if (TimeUtils.now() < lastBannerAdTime + AppServer.getConfig(MainActivityV2.this).bannerAdTime * 1000) {
                return;
            }

            if (TimeUtils.now() >= BaseActivity.getLastTouchTime() + 60000) {
                return;
            }

            // Passing every check only records the time, which starts the next bannerAdTime gap.
            lastBannerAdTime = TimeUtils.now();
        }
    }

    /**
     * A no-op once set, or while the uid is still empty.
     */
    public final void markUidReady() {
        if (uidReady) {
            return;
        }

        if (Strings.isNullOrEmpty(AppServer.getUid())) {
            return;
        }

        uidReady = true;
    }

    public void requestMygoldKouling() {
    }

    /**
     * Horizontal movement over 50 px either way is logged and consumed; a start at x 300 and end
     * at x 200 is a 100 px left fling. Smaller moves return false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getX() - e2.getX() > 50.0F) {
            Logger.info("onFlingLeft");
            return true;
        }
        if (e2.getX() - e1.getX() > 50.0F) {
            Logger.info("onFlingRight");
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * Cached fragment instances. The getters below create each one once and reuse it, so
     * selectFragment can compare a fragment against them by identity.
     */
    public Fragment historyFragment;
    public Fragment dramaFeedFragment;
    public KsDramaFragment ksDramaFragment;
    public RongLiangDramaFragment rongLiangDramaFragment;
    public DramaFragmentV2 dramaFragmentV2;
    public DramaFragmentV3 dramaFragmentV3;
    public DramaFragmentV4 dramaFragmentV4;
    public DramaFragmentVip dramaFragmentVip;
    public VideoFragment videoFragment;
    public Fragment xianwanFragment;
    public TTVideoFragment ttVideoFragment;
    public TTDramaFragment ttDramaFragment;
    public RlRecommendDramaFragment rlRecommendDramaFragment;

    public TTDramaFeedFragment ttDramaFeedFragment;

    /**
     * Lazily creates the single VideoFragment, which selectFragment uses both for the duoduo video
     * tabs and in its identity checks.
     */
    public final VideoFragment getVideoFragment() {
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
        }
        return videoFragment;
    }

    /**
     * Lazily creates the single TT video fragment used for the "feed" and "userVideos" tabs and
     * for the ad resume and pause calls.
     */
    public final TTVideoFragment getTTVideoFragment() {
        if (ttVideoFragment == null) {
            ttVideoFragment = new TTVideoFragment();
        }
        return ttVideoFragment;
    }

    public final Fragment getDramaFeedV4Fragment() {
        if (dramaFeedFragment == null) {
            dramaFeedFragment = new DramaFeedFragment();
        }
        return dramaFeedFragment;
    }

    public final Fragment getDramaHistoryFragment() {
        if (historyFragment == null) {
            historyFragment = new DramaHistoryFragment();
        }
        return historyFragment;
    }

    public final Fragment getTTDramaFeedFragment() {
        if (ttDramaFeedFragment == null) {
            ttDramaFeedFragment = new TTDramaFeedFragment();
        }
        return ttDramaFeedFragment;
    }

    public final Fragment getDramaV2Fragment() {
        if (dramaFragmentV2 == null) {
            dramaFragmentV2 = new DramaFragmentV2();
        }
        return dramaFragmentV2;
    }

    public final Fragment getDramaV3Fragment() {
        if (dramaFragmentV3 == null) {
            dramaFragmentV3 = new DramaFragmentV3();
        }
        return dramaFragmentV3;
    }

    public final Fragment getDramaV4Fragment() {
        if (dramaFragmentV4 == null) {
            dramaFragmentV4 = new DramaFragmentV4();
        }
        return dramaFragmentV4;
    }

    public final Fragment getDramaVipFragment() {
        if (dramaFragmentVip == null) {
            dramaFragmentVip = new DramaFragmentVip();
        }
        return dramaFragmentVip;
    }

    public final KsDramaFragment getKsDramaFragment() {
        if (ksDramaFragment == null) {
            ksDramaFragment = new KsDramaFragment();
        }
        return ksDramaFragment;
    }

    public final Fragment getTTDramaFragment() {
        if (ttDramaFragment == null) {
            ttDramaFragment = new TTDramaFragment();
        }
        return ttDramaFragment;
    }

    /**
     * Cached after the first call, so the page keeps the uid and OAID read then even if they
     * change later. It is built with no bottom tab of its own, which is why selectFragment gives
     * it a 55 dp bottom margin above the app's bar.
     */
    public Fragment getXianwanFragment() {
        if (xianwanFragment != null) {
            return xianwanFragment;
        }

        XWADPageConfig.Builder builder = new XWADPageConfig.Builder(AppServer.getUid())
                .pageType(0)
                .actionBarBgColor("#E02E24")
                .actionBarTitleColor("#ffffff")
                .actionBarTitle("玩游戏赚现金")
                .setNoBottomTab(true)
                .setShowFloatMenu(true)
                .msaOAID(DeviceInfo.getOaid(this));

        return xianwanFragment = XWPageFragment.newInstance(builder.build());
    }
}

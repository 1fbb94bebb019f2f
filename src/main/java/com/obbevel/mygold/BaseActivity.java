/*
 * Base screen that most of the app's activities extend. It logs each lifecycle step through
 * report, and it records every touch sample, packing and reporting them when a finger lifts. It
 * turns sticky and plain EventBus events into dialogs and navigation: login, lottery, sign-in,
 * reward, discount, rating and floating tips. Most flows follow the same pattern: a Retrofit call
 * is queued, its callback checks the body, and either a kongzue or XPopup dialog is shown or a
 * toast is raised. Buttons in those dialogs often post a new ValueHolder, which comes back into
 * gotoPageWhenTop on whichever screen is in front. The resumed flag, set in onResume and cleared
 * in onStop, decides through isTopShowing which screen handles a sticky event.
 */
package com.obbevel.mygold;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.model.LotteryConfigModel;
import com.obbevel.mygold.buy.BuyActivity;
import com.obbevel.mygold.buy.BuyServiceBackend;
import com.obbevel.mygold.buy.DiscountDialogModel;
import com.obbevel.mygold.buy.DramaTabBuyInfoModel;
import com.obbevel.mygold.chat.RedpackDialog;
import com.obbevel.mygold.chat.WithdrawOkDialog;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.databinding.DialogQuickWithdrawSuccessBinding;
import com.obbevel.mygold.dialog.BaseFullScreenViewBindingDialog;
import com.obbevel.mygold.message.GoRateMessage;
import com.obbevel.mygold.permission.RequestPermissionModel;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.timer.NewPerson2Dialog;
import com.obbevel.mygold.timer.NewPerson6Dialog;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import app.LotteryResponseListener;
import app.PermissionCallback;
import app.ResultCallback;
import app.ad.AdController;
import app.ad.RewardAdManager;
import app.bindphone.RealNameDialog;
import app.drama.DramaDetailLoader;
import app.event.AuthFailedEvent;
import app.event.CacheEntry;
import app.event.ListItem;
import app.event.LoginState;
import app.event.RetryPolicy;
import app.event.SessionOptions;
import app.event.UserProfile;
import app.event.ValueHolder;
import app.invite.BindInviteCodeDialog;
import app.login.LoginDialog;
import app.lottery.LotteryApi;
import app.lottery.dialog.LuckyGridDialog;
import app.lottery.dialog.TurntableDialog;
import app.net.RewardHelper;
import app.net.SoundPlayer;
import app.ui.dialog.DialogListener;
import app.util2.ActivityUtils;
import app.util2.AdManager;
import app.util2.ApiCallback;
import app.util2.AppMarket;
import app.util2.DeviceInfo;
import app.util2.DialogHelper;
import app.util2.EventBusHelper;
import app.util2.NetworkConfig;
import app.util2.StatusBarConfig;
import app.util2.StatusBarUtils;
import app.util2.TimeUtils;
import app.util2.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;


import org.greenrobot.eventbus.ThreadMode;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.interfaces.OnNotificationClickListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.Notification;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import butterknife.internal.DebouncingOnClickListener;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    /**
     * Touch samples gathered by dispatchTouchEvent since the last finger-up; the list is packed,
     * reported and emptied on each ACTION_UP.
     */
    public LinkedList<TouchRecord> touchRecodes = new LinkedList<>();
    /**
     * Set when the object is built and reset on every onStart, then passed to Reporter with each
     * report, so every event carries the time this screen last became visible.
     */
    public long startTime;
    /**
     * Discount popup from showDiscountDialog, kept so that a second response doesn't stack another
     * popup while it shows, and so that a response with show false can dismiss it.
     */
    public BasePopupView topPopup;
    /**
     * Limited-buy popup from showTabBuyDialog, kept for the same reuse and dismiss checks as
     * topPopup.
     */
    public BasePopupView tabPopup;
    /**
     * Shared by every screen in the process: onCreate appends a weak reference to itself and
     * onDestroy removes the entry that points to it. Weak references do not keep a closed screen
     * in memory.
     */
    public static ArrayList<WeakReference<Activity>> activityRefs = new ArrayList<>();
    /**
     * Simple class name of the screen that launched this one, read from the "refer" extra in
     * onCreate. It becomes null when the launching intent carried no such extra.
     */
    public String referer = "";
    /**
     * Full-screen login dialog used for login style "0". It is reused while non-null, and its
     * onDismiss sets it back to null so that the next login builds a fresh one.
     */
    public BaseFullScreenViewBindingDialog currentDialog;
    /**
     * When false, onCreate skips the whole status-bar setup, whatever the other mode switches say.
     */
    public boolean statusBarEnabled = true;
    /**
     * Mode switches a subclass sets before super.onCreate. false for baseSetupEnabled, or true for
     * any of customStatusBar, customWindowSetup, fullscreen, immersiveMode, useTransparentStatus
     * and dialogStyle, means the screen sets up its own window and status bar, so onCreate leaves
     * them alone. skipEnterReport leaves out the "onCreate" report.
     */
    public boolean baseSetupEnabled = true;
    public boolean customStatusBar = false;
    public boolean customWindowSetup = false;
    public boolean fullscreen = false;
    public boolean immersiveMode = false;
    public boolean useTransparentStatus = false;
    public boolean dialogStyle = false;
    public boolean skipEnterReport = false;
    /** Back must be pressed twice within two seconds to leave the screen. */
    public boolean doubleBackExit = false;
    /** Marks screens of the chat part; read by nothing in the base. */
    public boolean isChatPage = false;
    /** Set by screens that must not be recreated by the system; read by nothing in the base. */
    public boolean should_ignore_recreate = false;
    /** Set once the subclass has started its own setup; read by nothing in the base. */
    public boolean initFlag = false;
    /** Scene and source of the screen, as they are reported with its events. */
    public String scene = "";
    public long source = 0L;
    /**
     * elapsedRealtime of the back press that raised the exit toast; the next press must come
     * within 2000 ms of it.
     */
    private long lastBackPressTime = 0L;
    /**
     * Set to true when either button of the red-package login dialog is clicked.
     */
    public boolean redPackageLogin = false;
    /**
     * True from the start of a device or WeChat login until a device-login callback or a
     * LoginState event clears it.
     */
    public boolean loginInProgress = false;
    /**
     * Built anew each time loginWithWechat picks a style other than "0".
     */
    public LoginDialog loginDialog;
    /**
     * Set when a discount dialog is asked for before AdManager is ready; onInited shows the dialog
     * once a UserProfile event arrives.
     */
    public boolean pendingBuyDialog;
    /**
     * TimeUtils time of the latest finger-up on any screen. Because the field is static, every
     * screen writes the same value.
     */
    public static long lastTouchTime = 0;
    /**
     * Wrapper around the caller's callback for the permission request now in flight;
     * onRequestPermissionsResult calls it.
     */
    public PermissionCallback<Boolean> permissionCallback;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
     * results of other requests are ignored here.
     */
    public int permissionRequestCode = 1;
    /**
     * Nothing in this class reads it.
     */
    public String permissionKey = "key_request_permission";
    /**
     * Explanation overlay inflated once and reused. It is attached to the decor view while a
     * request runs and hidden when the result comes back.
     */
    public View permissionView;

    /**
     * Maps an input device's name to its Gson JSON. A device's details are sent with the first
     * touch report only, and later reports send an empty string. The map is static, so this holds
     * across all screens of the process.
     */
    public static Map<String, String> deviceCache = new LinkedHashMap<>();

    /**
     * One touch sample: time in milliseconds since the finger went down, x and y scaled to
     * 0..65535 of the window size, and size and pressure scaled to 0..255.
     */
    public static final class TouchRecord {
        public int time;
        public float x;
        public float y;
        public float size;
        public float pressure;
    }

    /**
     * Lets code outside the screens read the latest finger-up time.
     */
    public static long getLastTouchTime() {
        return lastTouchTime;
    }

    /**
     * Records every touch sample before normal dispatch and reports the whole gesture on
     * finger-up. ACTION_UP, ACTION_DOWN and ACTION_MOVE events from device id 0 are then swallowed
     * instead of reaching the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The decor view's size is used to normalise coordinates, so the same spot on screens of
        // different sizes gives the same value.
        final float width = getWindow().getDecorView().getWidth();
        final float height = getWindow().getDecorView().getHeight();

        // A MOVE event batches older samples as history. They are added before the current sample
        // so the list stays in time order.
        for (int i = 0; i < event.getHistorySize(); i++) {
            TouchRecord intArray = new TouchRecord();
            // Each time is relative to the gesture's down time, so the first sample of a tap is
            // near 0.
            intArray.time = (int) (event.getHistoricalEventTime(i) - event.getDownTime());
            intArray.size = event.getHistoricalSize(i) * 255.0f;
            // Example: x = 540 on a 1080-wide window gives 0.5 × 65535 = 32767.5, stored as
            // 32767.5 and written later as the short 32767.
            intArray.x = event.getHistoricalX(i) / width * 65535.0f;
            intArray.y = event.getHistoricalY(i) / height * 65535.0f;
            intArray.pressure = event.getHistoricalPressure(i) * 255.0f;

            touchRecodes.addLast(intArray);
            // Keeps only the latest 200 historical samples. The current sample below is appended
            // without this check, so the list can briefly hold 201.
            if (touchRecodes.size() > 200) {
                touchRecodes.removeFirst();
            }
        }

        TouchRecord intArray = new TouchRecord();
        intArray.time = (int) (event.getEventTime() - event.getDownTime());
        intArray.size = event.getSize() * 255.0f;
        intArray.x = event.getX() / width * 65535.0f;
        intArray.y = event.getY() / height * 65535.0f;
        intArray.pressure = event.getPressure() * 255.0f;
        // A pressure of zero is replaced by the scaled size, so the pressure byte still carries a
        // value.
        if (intArray.pressure == 0) {
            intArray.pressure = intArray.size;
        }
        touchRecodes.addLast(intArray);

        // on finger up, pack the recorded samples and report them
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Stored in the static field so getLastTouchTime reflects the latest finger-up on any
            // screen.
            lastTouchTime = TimeUtils.now();
            ByteArrayDataOutput byteSink = ByteStreams.newDataOutput();
            // One leading byte of 8 is written first. Each sample then takes 8 bytes: three shorts
            // and two bytes.
            byteSink.writeByte(8);
            for (TouchRecord e : touchRecodes) {
                // writeShort keeps only the low 16 bits. A time of 70000 ms therefore wraps to
                // 4464, and an x of 40000 is cast to the short -25536, which has the same two
                // bytes as unsigned 40000.
                byteSink.writeShort(e.time);
                byteSink.writeShort((short) e.x);
                byteSink.writeShort((short) e.y);
                // Size and pressure in 0..255 are cast to byte, which keeps the low 8 bits. For
                // example, 200 is written as the byte -56, the same bits as unsigned 200.
                byteSink.writeByte((byte) e.size);
                byteSink.writeByte((byte) e.pressure);
            }
            // NO_PADDING and NO_WRAP give a single-line string with no trailing '=' characters, so
            // it can go as one map value.
            String data = Base64.encodeToString(byteSink.toByteArray(), Base64.NO_PADDING | Base64.NO_WRAP);
            // Emptied after packing so that the next gesture starts from its own down event.
            touchRecodes.clear();

            // Whether any accessibility service is on is reported with the samples; a missing
            // manager counts as off.
            AccessibilityManager manager = (AccessibilityManager) this.getSystemService(Context.ACCESSIBILITY_SERVICE);
            boolean acsEnabled = manager != null && manager.isEnabled();

            String deviceDetail = "";
            InputDevice device = event.getDevice();
            // Only a device not yet in the cache is serialised; for a cached or null device,
            // deviceDetail stays an empty string.
            if (device != null && deviceCache.get(device.getName()) == null) {
                deviceDetail = new Gson().toJson(device);
                deviceCache.put(device.getName(), deviceDetail);
            }

            // ImmutableMap.of throws on null values. Every value here is a non-null string:
            // Integer.toString, Boolean.toString and deviceDetail never yield null.
            report("touch", "", ImmutableMap.of(
                    "data", data,
                    "deviceId", Integer.toString(event.getDeviceId()),
                    "acsEnabled", Boolean.toString(acsEnabled),
                    "device", deviceDetail
            ));
        }

        // Recording and reporting have already happened by this point. Only up, down and move
        // events from device id 0 are consumed and kept from the views; cancel and all other
        // actions pass through unchanged.
        boolean accessibility = event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE;
        if (accessibility) {
            //touch from Accessibility
            if (event.getDeviceId() == 0) {
                Logger.w("DropAcsEvent: " + event.toString());
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Maps a permission name to the title, HTML description and icon shown in the overlay. The
     * four permissions below get a model and any other name gets null, on which
     * requestOnePermission returns without asking.
     */
    public RequestPermissionModel getRequestPermissionModel(String permissionName) {
        RequestPermissionModel model = null;
        switch (permissionName) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                model = new RequestPermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "权限使用说明",
                        "为了能够正常保存图片、视频以及缓存数据到手机上，我们需要向系统申请<font color='red'>写入外部存储卡</font>权限",
                        R.mipmap.icon_permission_file);
                break;
            case Manifest.permission.READ_PHONE_STATE:
                model = new RequestPermissionModel(Manifest.permission.READ_PHONE_STATE,
                        "权限使用说明",
                        "为了能够获得设备信息，以便保障你帐号的资金安全，以及记录您的任务完成状态，我们需要向系统申请<font color='red'>读取手机状态</font>权限",
                        R.mipmap.icon_permission_phone);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                model = new RequestPermissionModel(Manifest.permission.ACCESS_FINE_LOCATION,
                        "位置权限使用说明",
                        "",
                        R.mipmap.icon_permission_location);
                break;
            case Manifest.permission.WRITE_CALENDAR:
                model = new RequestPermissionModel(Manifest.permission.WRITE_CALENDAR,
                        "日历权限使用说明",
                        "提醒获得更多金币"
                        , R.mipmap.icon_permission_calendar);
                break;
        }
        return model;
    }

    /**
     * Shows the explanation overlay above the system permission prompt, full screen on the decor
     * view. The view is inflated once, attached only while it has no parent so it is never added
     * twice, and refilled from the model on every call.
     */
    public final void showPermissionTips(RequestPermissionModel model) {
        if (permissionView == null) {
            permissionView = LayoutInflater.from(this).inflate(R.layout.permission_tpis, null);
        }
        if (permissionView.getParent() == null) {
            ViewGroup window = (ViewGroup) getWindow().getDecorView();
            ViewGroup.LayoutParams params = new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            window.addView(permissionView, params);
        }
        LoadImageView img_1 = permissionView.findViewById(R.id.img_1);
        TextView tv_1_1 = permissionView.findViewById(R.id.tv_1_1);
        TextView tv_1_2 = permissionView.findViewById(R.id.tv_1_2);
        img_1.setImage(model.imageResourceId);
        // Html.fromHtml makes the <font color='red'> parts of the descriptions show in red.
        tv_1_1.setText(Html.fromHtml(model.permissionTipsTitle));
        tv_1_2.setText(Html.fromHtml(model.permissionTipsDesc));
        permissionView.setVisibility(View.VISIBLE);
    }

    /**
     * 请求一个权限
     */
    public void requestOnePermission(RequestPermissionModel requestPermissionModel, PermissionCallback<Boolean> callback) {
        // A null model, which getRequestPermissionModel returns for unknown permissions, or an
        // empty name means nothing is asked and the callback is never called.
        if (requestPermissionModel == null || TextUtils.isEmpty(requestPermissionModel.permissionName)) {
            return;
        }
        String permission = requestPermissionModel.permissionName;
        // Below Android M, permissions are granted at install, so that case goes to the else
        // branch and the callback gets true at once, just as for a permission already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            showPermissionTips(requestPermissionModel);
            // Only the latest request's callback is kept; the callback of an earlier request still
            // in flight will not be called.
            if (permissionCallback != null) {
                permissionCallback = null;
            }
            permissionCallback = new PermissionCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    if (callback != null) {
                        callback.onActivityResult(isGranted);
                    }
                }
            };
            // The answer comes back through onRequestPermissionsResult, which hides the overlay
            // and calls permissionCallback.
            requestPermissions(new String[]{permission}, permissionRequestCode);
        } else {
            if (callback != null) {
                callback.onActivityResult(true);
            }
        }
    }

    public void bindPhone(String rmb) {

    }

    /**
     * True only between onResume and onStop while the screen is neither finishing nor destroyed.
     * Sticky subscribers use it so that only the screen in front acts on an event.
     */
    public boolean isTopShowing() {
        return resumed && !isDestroyed() && !isFinishing();
    }

    /**
     * Sets startTime at construction so that reports sent before onStart still carry a start time.
     */
    public BaseActivity() {
        startTime = TimeUtils.now();
    }

    /**
     * Every launch from a screen tags the intent with this class's simple name, which the next
     * screen reads into referer, and turns off the transition animation. The caller's intent
     * object itself is changed.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.putExtra("refer", getClass().getSimpleName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        super.startActivity(intent);
    }

    /**
     * Subclasses must set the mode switches before calling this, because the status-bar decision
     * below reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This report is sent before referer is read, so the onCreate event carries the empty
        // default rather than the "refer" extra.
        if (!skipEnterReport) report("onCreate", "", null);

        try {
            referer = getIntent().getStringExtra("refer");
        } catch (Exception ignored) {
        }

        // Registers this screen in the shared list; onDestroy removes the entry.
        activityRefs.add(new WeakReference<>(this));

        StatusBarConfig statusBarConfig = new StatusBarConfig.Builder().build();
        // Any one of these switches means the subclass handles its own window, so the base
        // status-bar styling below is skipped.
        boolean ownWindowSetup = !baseSetupEnabled || customStatusBar || customWindowSetup || fullscreen
                || immersiveMode || useTransparentStatus || dialogStyle;
        if (statusBarConfig.enabled && statusBarEnabled && !ownWindowSetup) {
            StatusBarUtils.setTranslucent(this);
            StatusBarUtils.setStatusBarColor(this, statusBarConfig.statusBarColor);
            if (statusBarConfig.lightStatusBar) {
                StatusBarUtils.setLightMode(this, true);
                StatusBarUtils.setNavigationBarColor(this, statusBarConfig.color);
            } else if (statusBarConfig.darkStatusBar) {
                StatusBarUtils.setDarkStatusBarText(this, statusBarConfig.color);
            }
            //fit 19,20,21,22
            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Every lifecycle step and user event goes through here with the class name, referer,
     * startTime and the current time, so subclasses only supply the action, the target and
     * optional extra data.
     */
    public void report(String action, String target, Map<String, String> data) {
        Reporter.report(getClass().getName(), referer, startTime, TimeUtils.now(), action, target, data);
    }

    /**
     * Example with doubleBackExit on: a press at 10000 ms shows the toast and stores 10000; a
     * press at 11500 ms is 1500 ms later, not over 2000, so the screen closes; a press at 12500 ms
     * instead would show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackExit) {
            long now = android.os.SystemClock.elapsedRealtime();
            if (now - lastBackPressTime > 2000) {
                lastBackPressTime = now;
                ToastUtils.show(this, "再按一次退出");
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        report("stop", "", null);
        // Cleared before super.onStop so that isTopShowing turns false for this screen from here
        // on.
        resumed = false;
        super.onStop();
    }

    public boolean requestPermissionThenInit() {
        return true;
    }


    /**
     * Only the first grant result is used, since requestOnePermission asks for a single
     * permission. An empty result array hides the overlay but leaves the callback uncalled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (permissionView != null) {
                permissionView.setVisibility(View.GONE);
            }
            if (grantResults != null && grantResults.length > 0) {
                if (permissionCallback != null) {
                    //请求结果只会有一个
                    permissionCallback.onActivityResult(grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }


    @Override
    public void onRestart() {
        super.onRestart();
        report("restart", "", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        report("pause", "", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume so that isTopShowing is true by the time the report and any
        // sticky delivery run.
        resumed = true;
        report("resume", "", null);
    }

    /**
     * Read by isTopShowing; true from onResume to onStop.
     */
    public boolean resumed = false;

    @Override
    public void onStart() {
        super.onStart();
        // Resets the visible-since time that report sends with every event from now on.
        startTime = TimeUtils.now();
        report("start", "", null);
        // Subscribes here, but unsubscribes only in onDestroy, so a stopped screen still receives
        // events; the sticky handlers that check isTopShowing ignore them there.
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        // Unsubscribes first so that no event reaches this screen while it is being torn down.
        EventBusHelper.unregister(this);
        for (WeakReference<Activity> a : activityRefs) {
            if (a.get() == this) {
                // The loop breaks right after the removal, since going on iterating the changed
                // list would throw ConcurrentModificationException.
                activityRefs.remove(a);
                break;
            }
        }
        super.onDestroy();
        report("onDestroy", "", null);
    }

    /**
     * Adds the fragment under its simple class name as tag, or shows it if it is already added.
     * commitAllowingStateLoss keeps a commit after onSaveInstanceState from throwing, and a
     * destroyed FragmentManager gets no transaction.
     */
    public void addFragment(Fragment fragment, int containerViewId) {
        if (fragment == null) return;
        FragmentManager fm = getSupportFragmentManager();
        if (!fragment.isAdded() && !fm.isDestroyed()) {
            FragmentTransaction mTransaction = fm.beginTransaction();
            //添加Fragment
            mTransaction.add(containerViewId, fragment, fragment.getClass().getSimpleName());
            mTransaction.commitAllowingStateLoss();
            //立即处理,否则下面hide和show无效.
            fm.executePendingTransactions();
        } else {
            //显示
            showFragment(fragment);
        }
    }

    /**
     * Does nothing for a null or not-yet-added fragment, a destroyed manager or a screen that is
     * no longer alive. The commit is not executed at once.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fragment == null || !fragment.isAdded() || fm == null || fm.isDestroyed()
                || !ActivityUtils.isAlive(this)) return;
        FragmentTransaction mTransaction = fm.beginTransaction();
        mTransaction.show(fragment);
        mTransaction.commitAllowingStateLoss();
    }

    /**
     * Same guards as showFragment. The hide is committed without waiting for it to run.
     */
    public void hideFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fragment == null || !fragment.isAdded()) return;
        if (fm == null || fm.isDestroyed() || !ActivityUtils.isAlive(this)) return;
        FragmentTransaction mTransaction = fm.beginTransaction();
        mTransaction.hide(fragment);
        mTransaction.commitAllowingStateLoss();
    }

    /**
     * Same guards as hideFragment, but the removal is executed at once, so the fragment is no
     * longer added when the method returns.
     */
    public void removeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fragment == null || !fragment.isAdded()) return;
        if (fm == null || fm.isDestroyed() || !ActivityUtils.isAlive(this)) return;
        FragmentTransaction mTransaction = fm.beginTransaction();
        mTransaction.remove(fragment);
        mTransaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Completes a discount dialog that showDiscountDialog put off because ads were not ready yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(UserProfile message) {
        if (pendingBuyDialog) {
            showDiscountDialog();
        }
    }

    /**
     * @param event sticky event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void requireLogin(SessionOptions event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (!isTopShowing()) return;
        if (event.enabled) {
            loginWithWechatSilent(event.detail);
        } else {
            AppServerBackend.Config config = AppServer.getConfig(this);
            // The event's token is used as the title and its userId as the button text, each
            // falling back to the config's login text when empty. message and detail become the
            // dialog style and the action.
            loginWithWechat(Strings.isNullOrEmpty(event.token) ? config.loginTitle : event.token,
                    Strings.isNullOrEmpty(event.userId) ? config.loginButton : event.userId,
                    event.message, event.detail);
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void gotoPageWhenTop(ValueHolder valueHolder) {
        if (!isTopShowing()) return;
        EventBus.getDefault().removeStickyEvent(valueHolder);
        // "" + value turns a null into the text "null", so ImmutableMap.of never gets a null.
        report(valueHolder.getKey(), "gotoPageWhenTop", ImmutableMap.of(
                "param0", "" + valueHolder.getValue(),
                "param1", "" + valueHolder.getExtra()
        ));

        if ("input_invite_code".equals(valueHolder.getKey())) {
            new BindInviteCodeDialog(this, "");
        } else if ("login".equals(valueHolder.getKey())) {
            // A null value means the configured login style; a value becomes the dialog style
            // through the two-argument overload.
            if (valueHolder.getValue() == null) {
                loginWithWechat();
            } else {
                loginWithWechat((String) valueHolder.getValue(), "");
            }
        } else if ("getreward".equals(valueHolder.getKey())) {
            // The value is the reward action sent to the server, and the empty string is its
            // parameter.
            claimReward((String) valueHolder.getValue(), "");
        } else if ("TurntableDialog".equals(valueHolder.getKey())) {
            // For lottery keys, the value is the uuid and the extra is the lottery id; the id is
            // copied into res.need before the dialog is built.
            String uuid = (String) valueHolder.getValue();
            String lotteryId = (String) valueHolder.getExtra();
            LotteryApi.load(this, lotteryId, uuid, new LotteryApi.Callback<LotteryConfigModel>() {
                @Override
                public void onResponse(LotteryConfigModel res) {
                    if (res != null) {
                        res.need = lotteryId;
                        TurntableDialog dialog = new TurntableDialog(BaseActivity.this, res);
                        dialog.setListener(new DialogListener() {
                            @Override
                            public void onShow() {
                                app.ui.dialog.DialogHelper.bindListener(this);
                            }

                            @Override
                            public void onDismiss() {
                                // Posting CacheEntry on dismiss lets other subscribers refresh
                                // after the lottery.
                                EventBus.getDefault().post(new CacheEntry());
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                }
            });
        } else if ("JiugonggeDialog".equals(valueHolder.getKey()) || "luck_draw".equals(valueHolder.getKey())) {
            String uuid = (String) valueHolder.getValue();
            String lotteryId = (String) valueHolder.getExtra();
            // The result goes to LotteryResponseListener with the same id and uuid.
            LotteryApi.load(this, lotteryId, uuid, new LotteryResponseListener(this, lotteryId, uuid));
        } else if ("selectSign".equals(valueHolder.getKey())) {

            // A type saved by an earlier choice in showSelectSignDialog skips the choice and opens
            // that sign dialog directly.
            String type = MMKV.defaultMMKV(2, null).getString("signV3", null);
            if (!Strings.isNullOrEmpty(type)) {
                showSignDialog(type);
            } else {
                showSelectSignDialog();
            }
        } else if ("signv3".equals(valueHolder.getKey())) {
            showSignDialog((String) valueHolder.getValue());
        } else if ("idcard".equals(valueHolder.getKey())) {
            showRealNameDialog();
        } else if ("select".equals(valueHolder.getKey())) {
            // Goes through the overridden startActivity, so BuyActivity receives this screen as
            // its referer.
            Intent intent = new Intent(this, BuyActivity.class);
            this.startActivity(intent);
        } else if ("vipGuide".equals(valueHolder.getKey())) {
            showDiscountDialog();
        } else if ("vipGuide2".equals(valueHolder.getKey())) {
            showTabBuyDialog("vipGuide2");
        } else if ("confirm".equals(valueHolder.getKey())) {
            // The value is JSON for ConfirmDialogConfig, and each text in it may hold HTML.
            Gson gson = new Gson();
            ChatsServiceBackend.ConfirmDialogConfig config =
                    gson.fromJson((String) valueHolder.getValue(), ChatsServiceBackend.ConfirmDialogConfig.class);

            MessageDialog.show(this,
                    Html.fromHtml(config.title),
                    Html.fromHtml(config.desc),
                    Html.fromHtml(config.button),
                    Html.fromHtml(config.cancel)
                    )
                    .setOnOkButtonClickListener((dialog, v) -> onConfirmPositive(valueHolder, config, dialog, v))
                    .setOnCancelButtonClickListener((dialog, v) -> onConfirmNegative(valueHolder, dialog, v))
                    .setMessageTextInfo(new TextInfo()
                            .setBold(false)
                            .setFontSize(Gravity.CENTER))
                    .setButtonPositiveTextInfo(new TextInfo()
                            .setBold(false)
                            .setFontColor(Color.rgb(128, 128, 128)))
                    .setButtonTextInfo(new TextInfo()
                            .setBold(false)
                            .setFontColor(getResources().getColor(R.color.main_color)));
        } else if ("withdrawDlg".equals(valueHolder.getKey())) {
            WithdrawOkDialog.showWithdrawOkView(this, "" + valueHolder.getValue(), new Runnable() {
                @Override
                public void run() {

                }
            });
        } else if ("redpacket".equals(valueHolder.getKey())) {
            RedpackDialog.fetchRedpacket(this, (String) valueHolder.getValue(), new RedpackDialog.RedpacketCallback() {

                @Override
                public void onResult(int i, String s) {

                }

                @Override
                public void onClose() {
                    // On close, listeners are told through RetryPolicy, and ad records are
                    // uploaded.
                    EventBus.getDefault().post(new RetryPolicy());
                    RewardHelper.uploadAdRecords(BaseActivity.this);
                }

                @Override
                public void onAdShow() {

                }
            }, null);
        }
    }

    /**
     * Reports the cancel together with the value of the event that opened the dialog.
     */
    private boolean onConfirmNegative(ValueHolder valueHolder, BaseDialog dialog, View v) {
        report("OnCancel", "confirm", ImmutableMap.of("data", "" + valueHolder.getValue()));
        return false;
    }

    /**
     * Reports the OK with an empty action, then posts the configured follow-up step, if there is
     * one.
     */
    private boolean onConfirmPositive(ValueHolder valueHolder, ChatsServiceBackend.ConfirmDialogConfig config, BaseDialog dialog, View v) {
        report("", "confirm", ImmutableMap.of("data", "" + valueHolder.getValue()));
        if (!Strings.isNullOrEmpty(config.action)) {
            EventBus.getDefault().post(new ValueHolder(config.action, config.param0, config.param1));
        }
        return false;
    }


    /**
     * While AdManager is not ready, the request is only flagged, and onInited retries it.
     * Otherwise the flag is cleared and the dialog data is fetched. A body with show false, or an
     * unsuccessful response, dismisses a popup already shown; a network failure does nothing.
     */
    public final void showDiscountDialog() {
        if (!AdManager.getInstance().isReady()) {
            pendingBuyDialog = true;
            return;
        }
        pendingBuyDialog = false;
        NetworkConfig.getApiRetrofit().create(BuyServiceBackend.class).requestBuyDialogData()
                .enqueue(new Callback<DiscountDialogModel>() {
                    // Merges the loaded drama items into the model before the popup is built from
                    // it.
                    private void showDiscount(DiscountDialogModel result, List items) {
                        result.translateModel((ArrayList) items);
                        topPopup = DialogHelper.showDiscountDialog(BaseActivity.this, result);
                    }

                    @Override
                    public void onResponse(Call<DiscountDialogModel> call, Response<DiscountDialogModel> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().show) {
                            // A discount popup already showing is left alone, so repeated events
                            // don't stack popups.
                            if (topPopup != null && topPopup.isShow()) return;

                            DiscountDialogModel result = response.body();
                            DramaDetailLoader dramaDetailLoader = new DramaDetailLoader();
                            // The popup waits for the banner dramas to load, and showDiscount runs
                            // with whatever items the loader returns.
                            dramaDetailLoader.loadDramas(result.getDramaItemFromBanner(), items -> showDiscount(result, items));
                        } else {
                            if (topPopup != null && topPopup.isShow()) {
                                topPopup.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DiscountDialogModel> call, Throwable t) {
                    }
                });
    }


    /**
     * Fetches the limited-buy data for the given style. Model style 0 and any style other than 1
     * or 2 show nothing, while 1 and 2 show the dialog unless one is already open. show false or
     * an unsuccessful response dismisses an open one.
     */
    public void showTabBuyDialog(String style) {

        NetworkConfig.getApiRetrofit().create(BuyServiceBackend.class).requestTabBuyInfo(style).enqueue(new Callback<DramaTabBuyInfoModel>() {
            @Override
            public void onResponse(Call<DramaTabBuyInfoModel> call, Response<DramaTabBuyInfoModel> response) {

                if (response.isSuccessful() && response.body() != null && response.body().show) {
                    DramaTabBuyInfoModel model = response.body();
                    if (model.style == 0) {

                    } else if (model.style == 1 || model.style == 2) {
                        if (tabPopup == null || !tabPopup.isShow()) {

                            tabPopup = DialogHelper.showHomeLimitedBuyDialog(BaseActivity.this, model, new ResultCallback<DramaTabBuyInfoModel>() {
                                @Override
                                public void onResult(DramaTabBuyInfoModel model) {


                                }
                            });
                        }

                    }
                } else {
                    if (tabPopup != null && tabPopup.isShow()) {
                        tabPopup.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<DramaTabBuyInfoModel> call, Throwable t) {

            }
        });
    }

    //领取红包
    public void claimReward(String action, String param) {
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getReward(action, param).enqueue(new RewardCallback(this, this));
    }


    /**
     * Runs on every screen that gets the event, whether or not it is in front. It removes the
     * sticky event and ends the login in progress. On success, it stores the new-user flag, may
     * show the reward dialog, then calls onLoginStateChanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState loginState) {
        EventBus.getDefault().removeStickyEvent(loginState);
        loginInProgress = false;
        if (loginState.isLoggedIn()) {

            // Stored as 1 or 0 under "isNew" for later reads.
            MMKV.defaultMMKV(2, null).putInt("isNew", loginState.response.isNew ? 1 : 0).commit();

            if (!Strings.isNullOrEmpty(loginState.response.message)) {
                //有红包
                if (!Strings.isNullOrEmpty(loginState.response.rmb) && !"0".equals(loginState.response.rmb)) {
                    CustomDialog.show(this, R.layout.dialog_new_login_res, new CustomDialog.OnBindView() {
                        @Override
                        public void onBind(CustomDialog dialog, View v) {
                            TextView tv_coin = v.findViewById(R.id.tv_coin);
                            tv_coin.setText("+" + loginState.response.rmb);
                            TextView message = v.findViewById(R.id.message);
                            message.setText(loginState.response.message);
                            View close = v.findViewById(R.id.close);
                            close.setOnClickListener(new DebouncingOnClickListener() {
                                @Override
                                public void doClick(View v) {
                                    dialog.doDismiss();
                                }
                            });
                            View coinGet = v.findViewById(R.id.coin_get);
                            coinGet.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Collecting the reward closes the dialog and posts "withdraw"
                                    // for the screen in front to handle.
                                    dialog.doDismiss();
                                    EventBus.getDefault().post(new ValueHolder("withdraw"));
                                }
                            });
                        }
                    });
                } else {
                    if (isTopShowing()) {
                        ToastUtils.show(this, "");
                    }
                }
            }

            onLoginStateChanged(loginState);
        } else {
            //被其它设备顶掉
            if (loginState.response != null) {
                if ("conflict".equals(loginState.response.error)) {
                    MessageDialog.show(this,
                            "",
                            loginState.response.message,
                            "",
                            "")
                            .setOnOkButtonClickListener((dialog, view) -> onConflictConfirm(dialog, view))
                            .setOnCancelButtonClickListener((dialog, view) -> false);
                } else if (loginState.response.message != null) {
                    MessageDialog.show(this, "", loginState.response.message, "");
                }
            }
        }
    }

    /**
     * Hook called after a successful login has been handled; it is empty in the base.
     */
    public void onLoginStateChanged(LoginState loginState) {
        //子类实现
    }

    /**
     * Sets the forced-relogin flag before starting the silent WeChat login, so the new login runs
     * with that flag already set.
     */
    private boolean onConflictConfirm(BaseDialog dialog, View view) {
        AppServer.forceRelogin = true;
        this.loginWithWechatSilent();
        return false;
    }

    /**
     * A floating tip for the screen in front: count is the delay in milliseconds, with 0 showing
     * the tip at once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onClientMessage(ListItem message) {
        if (!isTopShowing()) return;
        EventBus.getDefault().removeStickyEvent(message);
        int delay = message.count;
        if (delay == 0) {
            showFloatingTip(message);
        } else {
            // Runs later on the main thread; showFloatingTip checks again whether the screen is
            // finishing or destroyed by then.
            handler.postDelayed(() -> showClientPopup(message), delay);
        }
    }

    private void showClientPopup(ListItem popup) {
        showFloatingTip(popup);
    }

    /**
     * total picks the icon and the sound: 0 coin, 1 red packet, 2 message, 3 pay. Any other value
     * keeps the message icon and plays no sound. Tapping the tip posts content, footer and badge
     * as a ValueHolder for gotoPageWhenTop.
     */
    public final void showFloatingTip(ListItem message) {
        if (isFinishing() || isDestroyed()) return;
        int icon = R.mipmap.msg_icon;
        if (message.total == 0) {
            icon = R.mipmap.common_ic_coin_popup;
            SoundPlayer.playGoldSound(this);
        } else if (message.total == 1) {
            icon = R.mipmap.red_packet_small;
            SoundPlayer.playRedPacketSound(this);
        } else if (message.total == 2) {
            icon = R.mipmap.msg_icon;
            SoundPlayer.playButtonSoundUnlessMuted(this);
        }else if (message.total == 3){
            icon = R.mipmap.wxpay;
            SoundPlayer.playButtonSoundUnlessMuted(this);
        }
        String channel = DeviceInfo.getAppChannel(this);
        if ("".equals(channel)) {
            Notification.mode = Notification.Mode.FLOATING_WINDOW;
            Notification.show(this, message.title, message.subtitle, icon, DialogSettings.STYLE.STYLE_IOS, Notification.DURATION_TIME.LONG).setOnNotificationClickListener(new OnNotificationClickListener() {
                @Override
                public void onClick() {
                    EventBus.getDefault().post(new ValueHolder(message.content, message.footer, message.badge));
                }
            });
        } else {
            Notification.mode = Notification.Mode.FLOATING_WINDOW;
            Notification.show(this, message.title, message.subtitle, icon, DialogSettings.STYLE.STYLE_IOS, Notification.DURATION_TIME.LONG).setOnNotificationClickListener(new OnNotificationClickListener() {
                @Override
                public void onClick() {
                    EventBus.getDefault().post(new ValueHolder(message.content, message.footer, message.badge));
                }
            });
        }
    }

    /**
     * Created with the screen, on the looper of the thread that builds it; onClientMessage uses it
     * for delayed tips.
     */
    public final Handler handler = new Handler();

    /**
     * Device login counts as successful only when the body has a non-empty token. The token and
     * uid are stored, and a sticky LoginState is posted for onMessageEvent to finish the flow.
     */
    public void loginWithDevice() {
        loginInProgress = true;
        NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class).loginWithDevice().enqueue(
                new Callback<UsersServiceBackend.LoginResponse>() {

                    @Override
                    public void onResponse(Call<UsersServiceBackend.LoginResponse> call, Response<UsersServiceBackend.LoginResponse> response) {
                        if (response.isSuccessful() && response.body() != null && !Strings.isNullOrEmpty(response.body().token)) {
                            String uid = response.body().uid;
                            AppServer.setToken(response.body().token);
                            AppServer.setUid(uid);
                            MobclickAgent.onProfileSignIn(response.body().uid);
                            EventBus.getDefault().postSticky(new LoginState(true, response.body()));
                            loginInProgress = false;
                            ToastUtils.show(BaseActivity.this, "");

                            Logger.d("login ok");
                        } else {
                            ToastUtils.show(BaseActivity.this, "");
                            loginInProgress = false;
                            Logger.e("login failed 1,%s", response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<UsersServiceBackend.LoginResponse> call, Throwable t) {
                        loginInProgress = false;
                        Logger.e(t, "login failed 2");
                    }
                });
    }

    public void loginWithWechat() {
        loginWithWechat("", "");
    }

    public void loginWithWechatSilent() {
        loginWithWechatSilent("");
    }

    /**
     * The rating menu is shown at most three times, counted under "showRateDialog". Example:
     * counts 0, 1 and 2 each show it and store 1, 2 and 3, and a count of 3 shows nothing.
     * Choosing the first option sets the count to 3 at once and opens the store page.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoRateMessage event) {
        if (!isTopShowing()) return;
        EventBus.getDefault().removeStickyEvent(event);
        int count = MMKV.defaultMMKV(2, null).getInt("showRateDialog", 0);
        if (count < 3) {
            report("showRateDialog", "show", null);
            MMKV mmkv = MMKV.defaultMMKV(2, null);
            mmkv.putInt("showRateDialog", ++count).commit();
            List options = new ArrayList<>();
            options.add(event.option0);
            options.add(event.option1);
            options.add(event.option2);
            OnMenuItemClickListener rateListener = new OnMenuItemClickListener() {
                @Override
                public void onClick(String answer, int index) {
                    if (index == 0) {
                        report("showRateDialog", "good", null);
                        MMKV.defaultMMKV(2, null).putInt("showRateDialog", 3).commit();
                        report("goRate", "good", null);
                        AppMarket.openAppComment(BaseActivity.this);
                    } else if (index == 1) {
                        report("showRateDialog", "", null);
                    } else {
                        report("showRateDialog", "pass", null);
                    }
                }
            };
            BottomMenu.show(this, options, rateListener)
                    .setOnCancelButtonClickListener((dialog, v) -> false)
                    .setTitle(event.title);
        }
    }

    /**
     * Shows a wait dialog while it fetches the sign choices, then a full-screen list. Picking an
     * item stores its type under "signV3" and posts "signv3" with that type, which opens
     * showSignDialog through gotoPageWhenTop. Later "selectSign" events then skip this list.
     */
    public final void showSelectSignDialog() {
        report("show", "selectSign", null);
        TipDialog dialog = WaitDialog.show(this, "");

        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class)
                .getSelectSignInfo().enqueue(new ApiCallback<ChatsServiceBackend.GetSelectSignInfoRes>(this) {
                    @Override
                    public void onResponse(Call<ChatsServiceBackend.GetSelectSignInfoRes> call,
                                              Response<ChatsServiceBackend.GetSelectSignInfoRes> response) {
                        // The wait dialog is closed first on every path; inside onBind below,
                        // dialog refers to the list dialog instead.
                        dialog.doDismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().error == 0) {
                                CustomDialog.build(BaseActivity.this, R.layout.sign_withdraw_select_dlg,
                                        new CustomDialog.OnBindView() {
                                            @Override
                                            public void onBind(CustomDialog dialog, View v) {
                                                ((TextView) v.findViewById(R.id.amount))
                                                        .setText(Strings.nullToEmpty(response.body().amount));
                                                ((TextView) v.findViewById(R.id.name))
                                                        .setText(Strings.nullToEmpty(response.body().name));
                                                RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
                                                recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
                                                SelectSigndapter adapter = new SelectSigndapter(R.layout.sign_withdraw_select_item);
                                                recyclerView.setAdapter(adapter);
                                                adapter.setNewInstance(response.body().items);
                                                adapter.setOnItemClickListener(new OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                                                        ChatsServiceBackend.SignInfoItem item = (ChatsServiceBackend.SignInfoItem) adapter.getItem(position);
                                                        report("select", "selectSign", ImmutableMap.of("type", Strings.nullToEmpty(item.type)));
                                                        EventBus.getDefault().post(new ValueHolder("signv3", item.type));
                                                        MMKV.defaultMMKV(2, null).putString("signV3", item.type).commit();
                                                        dialog.doDismiss();
                                                    }
                                                });

                                                View view = v.findViewById(R.id.close);
                                                view.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.doDismiss();
                                                        report("clickClose", "selectSign", null);
                                                    }
                                                });
                                            }
                                        }
                                ).setFullScreen(true).show();
                            } else {
                                //error,msg
                                if (!Strings.isNullOrEmpty(response.body().message)) {
                                    ToastUtils.show(BaseActivity.this, response.body().message);
                                } else {
                                    ToastUtils.show(BaseActivity.this, "");
                                }
                            }
                        } else {
                            ToastUtils.show(BaseActivity.this, "");
                        }
                    }

                    @Override
                    public void onFailure(Call<ChatsServiceBackend.GetSelectSignInfoRes> call, Throwable t) {
                        dialog.doDismiss();
                        ToastUtils.show(BaseActivity.this, "");
                    }
                });
    }

    /**
     * Shows each sign choice's title, description and button text as HTML; a null field shows as
     * empty text.
     */
    public static final class SelectSigndapter extends BaseQuickAdapter<ChatsServiceBackend.SignInfoItem, BaseViewHolder> {
        public SelectSigndapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, ChatsServiceBackend.SignInfoItem item) {
            holder.setText(R.id.title, Html.fromHtml(Strings.nullToEmpty(item.title)));
            holder.setText(R.id.desc, Html.fromHtml(Strings.nullToEmpty(item.desc)));
            holder.setText(R.id.button, Html.fromHtml(Strings.nullToEmpty(item.button)));
        }

    }

    /**
     * Shows a wait dialog and fetches the sign data for the given type. SignInfoCallback closes
     * the wait dialog and builds the sign dialog.
     */
    public final void showSignDialog(String type) {
        report("show", "selectSign", null);
        TipDialog dialog = WaitDialog.show(this, "");

        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getSignV3Info(type)
                .enqueue(new SignInfoCallback(this, this, dialog, type));
    }

    /**
     * Title and button come from the config, while this method's two arguments become dlgStyle and
     * action. Example: a "login" event with value v calls this with v and an empty string, so v
     * picks the dialog style.
     */
    public void loginWithWechat(String title, String button) {
        AppServerBackend.Config config = AppServer.getConfig(this);
        loginWithWechat(config.loginTitle, config.loginButton, title, button);
    }

    /**
     * An empty dlgStyle falls back to the config's loginStyle. Style "0" shows the full-screen
     * login dialog, reusing currentDialog while it exists; any other style shows LoginDialog,
     * whose result starts the silent WeChat login with action.
     */
    public void loginWithWechat(String title, String button, String dlgStyle, String action) {

        AppServerBackend.Config config = AppServer.getConfig(this);
        String loginStyle = TextUtils.isEmpty(dlgStyle) ? "" + config.loginStyle : dlgStyle;

        if (TextUtils.equals(loginStyle, "0")) {
            if (currentDialog == null) {
                if (TextUtils.equals("", "com.obbevel.miaokan")) {
                    currentDialog = new NewPerson6Dialog(this, action);
                } else {
                    currentDialog = new NewPerson2Dialog(this, action);
                }
            }
            if (currentDialog != null) {
                if(currentDialog instanceof NewPerson2Dialog) {
                    ((NewPerson2Dialog) currentDialog).setButton(button);
                    ((NewPerson2Dialog) currentDialog).setTitle(title);
                }
                if(currentDialog instanceof NewPerson6Dialog) {
                    ((NewPerson6Dialog) currentDialog).setButton(button);
                    ((NewPerson6Dialog) currentDialog).setTitle(title);
                }
                // The listener records the dialog while it shows and, on dismiss, clears
                // currentDialog and the record, so a new login builds a fresh dialog.
                currentDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onShow() {
                        DialogHelper.addDialogRecord(BaseActivity.this ,"newLoginDialog");
                    }

                    @Override
                    public void onDismiss() {
                        currentDialog = null;
                        DialogHelper.removeDialogRecord(BaseActivity.this , "newLoginDialog");
                    }
                });
                currentDialog.showPopup();
            }
        } else {
            loginDialog = new LoginDialog();
            loginDialog.setLoginListener((token, message) -> onLoginDialogResult(action, token, message));
            loginDialog.show(this);
        }
    }

    /**
     * type is passed on as the lottery id, then stored in res.need.
     */
    public void onLotteryConfigResult(String type, String uuid, LotteryConfigModel result) {
        showLotteryDialog(type, uuid, result);
    }

    /**
     * token and message are ignored; only the action is carried into the silent login.
     */
    private void onLoginDialogResult(String action, String token, int message) {
        loginWithWechatSilent(action);
    }

    /**
     * Starts WeChat authorisation with scope snsapi_userinfo. A non-empty action is put into
     * state, so it comes back with the authorisation response. When sendReq returns false, the
     * toast asks for WeChat to be installed.
     */
    public void loginWithWechatSilent(String action) {

        ToastUtils.show(this, "正在登录，请稍候...");
        report("loginWechat", "starting", null);
        loginInProgress = true;

        // Turns off the splash ad before leaving for WeChat.
        Application.get().disableSplashAd();

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        if (!TextUtils.isEmpty(action)) {
            req.state = action;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, "", true);
        if (!api.sendReq(req)) {
            report("loginWechat", "noinstall", null);
            ToastUtils.show(this, "无法打开微信，请先安装微信");
        } else {
            report("loginWechat", "sendReq", null);
        }
    }

    /**
     * A null result does nothing, and a failed one shows its message if it has one. A successful
     * one is tagged with the lottery id and uuid, has its reward ad preloaded if one is given,
     * plays the gold sound and opens LuckyGridDialog.
     */
    private void showLotteryDialog(String lotteryId, String uuid, LotteryConfigModel res) {
        if (res != null) {
            if (res.success) {
                res.need = lotteryId;
                res.type = uuid;
                if (!Strings.isNullOrEmpty(res.rewardAd)) {
                    RewardAdManager.preloadCode(this, res.rewardAd);
                }
                SoundPlayer.playGoldSound(BaseActivity.this);
                LuckyGridDialog dialog = new LuckyGridDialog(BaseActivity.this, res);
                dialog.setListener(new DialogListener() {
                    @Override
                    public void onShow() {
                        app.ui.dialog.DialogHelper.bindListener(this);
                    }

                    @Override
                    public void onDismiss() {
                        EventBus.getDefault().post(new CacheEntry());

                    }
                });
            } else {
                if (!Strings.isNullOrEmpty(res.message)) {
                    ToastUtils.show(this, res.message);
                }
            }
        }
    }

    /**
     * Posts CacheEntry once the real-name check succeeds, so that subscribers refresh.
     */
    public void showRealNameDialog() {
        new RealNameDialog(this).setCallback(new RealNameDialog.OnSuccessListener() {
            @Override
            public void success() {
                EventBus.getDefault().post(new CacheEntry());
            }
        });
    }

    /**
     * Builds the dialog text from the device checks and shows the default line when that text is
     * empty. The WeChat button and the close button both set redPackageLogin, but only the WeChat
     * button starts the silent login.
     */
    public void showRedPackageLogin() {
        CustomDialog.show(this, R.layout.dialog_red_bonus_unlogin_new, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View v) {

                String text = "";
                if (DeviceInfo.isOppoDevice()) {
                    text = "";
                } else if (DeviceInfo.isVivoDevice()) {
                    text = "";
                } else if (DeviceInfo.isXiaomiDevice()) {
                    text = "";
                } else if (!DeviceInfo.isMeizuDevice()) {
                    if (DeviceInfo.isSamsungDevice()) {
                        text = "";
                    } else if (DeviceInfo.isHuaweiDevice()) {
                        text = "";
                    } else if (!DeviceInfo.isFlymeOs()) {
                        text = "";
                    }
                }

                TextView tv = v.findViewById(R.id.text01);
                if (Strings.isNullOrEmpty(text)) {
                    tv.setText("恭喜获得微信用户专属");
                } else {
                    tv.setText("" + text + "");
                }

                v.findViewById(R.id.textWechat).setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        dialog.doDismiss();
                        redPackageLogin = true;
                        loginWithWechatSilent();
                    }
                });

                View close = v.findViewById(R.id.imgClose);
                close.setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        dialog.doDismiss();
                        redPackageLogin = true;
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthFailedEvent(AuthFailedEvent event) {
    }

    /**
     * Handles the reward request. An error code of 0 opens the full-screen, cancellable reward
     * dialog; another error shows its message if it has one; an unsuccessful response or a network
     * failure shows a toast.
     */
    static class RewardCallback extends ApiCallback<ChatsServiceBackend.GetRewardRes> {

        private final BaseActivity activity;

        /**
         * activity is used to build dialogs, and context goes to ApiCallback.
         */
        public RewardCallback(BaseActivity activity, Activity context) {
            super(context);
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<ChatsServiceBackend.GetRewardRes> call, Response<ChatsServiceBackend.GetRewardRes> response) {
            if (response.isSuccessful() && response.body() != null) {
                ChatsServiceBackend.GetRewardRes res = response.body();
                if (res.error == 0) {
                    CustomDialog.build(activity, R.layout.dialog_quick_withdraw_success,
                            new RewardDialogListener(this, res)
                    ).setCancelable(true).setFullScreen(true).show();
                } else {
                    if (!Strings.isNullOrEmpty(res.message)) {
                        MessageDialog.show(activity, "", response.body().message, "");
                    }
                }
            } else {
                ToastUtils.show(activity, "");
            }
        }


        @Override
        public void onFailure(Call<ChatsServiceBackend.GetRewardRes> call, Throwable t) {
            ToastUtils.show(activity, "");
        }
    }

    /**
     * Fills the reward dialog from the server's answer. Action "showAd" preloads the ad code from
     * param1 and shows the video icon. style 0 and other styles choose different light images, and
     * the binding lives until the dialog is dismissed.
     */
    static class RewardDialogListener implements CustomDialog.OnBindView {
        private final RewardCallback callback;
        private final ChatsServiceBackend.GetRewardRes res;
        private DialogQuickWithdrawSuccessBinding binding;

        public RewardDialogListener(RewardCallback callback, ChatsServiceBackend.GetRewardRes res) {
            this.callback = callback;
            this.res = res;
        }


        @Override
        public void onBind(CustomDialog dialog, View v) {
            binding = DialogQuickWithdrawSuccessBinding.bind(v);
            View close = v.findViewById(R.id.img_dialog_close);
            close.setOnClickListener(it -> dialog.doDismiss());
            if ("showAd".equals(res.action)) {
                RewardAdManager.preloadCode(callback.activity, res.param1);
                View icon = v.findViewById(R.id.img_video_icon);
                icon.setVisibility(View.VISIBLE);
            }
            dialog.setOnShowListener(new RewardConfirmListener(this));
            dialog.setOnDismissListener(new RewardDismissListener(this));
            TextView tv_dialog_title = v.findViewById(R.id.tv_dialog_title);
            tv_dialog_title.setText(Html.fromHtml(Strings.nullToEmpty(res.title)));
            TextView tv_desc = v.findViewById(R.id.tv_desc);
            // An empty description hides its line instead of leaving an empty gap.
            if (Strings.isNullOrEmpty(res.desc)) {
                tv_desc.setVisibility(View.GONE);
            } else {
                tv_desc.setText(Html.fromHtml(Strings.nullToEmpty(res.desc)));
            }
            TextView tv_sure = v.findViewById(R.id.tv_sure);
            tv_sure.setText(Html.fromHtml(Strings.nullToEmpty(res.button)));
            tv_sure.setOnClickListener(new RewardClickListener(this, dialog));

            // binding is set at the start of onBind; RewardDismissListener clears it on dismiss.
            if (binding != null) {
                if (res.style == 0) {
                    binding.light4.setVisibility(View.GONE);
                    if (TextUtils.equals("", "com.obbevel.miaokan")) {
                        binding.light.setVisibility(View.INVISIBLE);
                        binding.light2.setVisibility(View.GONE);
                        binding.light3.setVisibility(View.VISIBLE);
                    } else {
                        binding.light.setVisibility(View.VISIBLE);
                        binding.light2.setVisibility(View.VISIBLE);
                        binding.light3.setVisibility(View.GONE);
                    }
                } else {
                    binding.light3.setVisibility(View.GONE);
                    if (TextUtils.equals("", "com.obbevel.miaokan")) {
                        binding.light.setVisibility(View.INVISIBLE);
                        binding.light2.setVisibility(View.GONE);
                        binding.light4.setVisibility(View.VISIBLE);
                    } else {
                        binding.light.setVisibility(View.INVISIBLE);
                        binding.light2.setVisibility(View.INVISIBLE);
                        binding.light4.setVisibility(View.GONE);
                    }
                }
            }
        }


    }

    /**
     * Plays the gold sound on show for style 0 and the button sound for any other style.
     */
    static class RewardConfirmListener implements OnShowListener {
        private final RewardDialogListener outer;

        public RewardConfirmListener(RewardDialogListener outer) {
            this.outer = outer;
        }

        @Override
        public void onShow(BaseDialog baseDialog) {
            if (outer.res.style == 0) {
                SoundPlayer.playGoldSound(outer.callback.activity, true);
            } else {
                SoundPlayer.playButtonSound(outer.callback.activity, true);
            }
        }
    }

    /**
     * On dismiss, it posts CacheEntry so other subscribers refresh, and drops the binding so the
     * dialog's views are not kept.
     */
    static class RewardDismissListener implements OnDismissListener {
        private final RewardDialogListener outer;

        public RewardDismissListener(RewardDialogListener outer) {
            this.outer = outer;
        }

        @Override
        public void onDismiss() {
            EventBus.getDefault().post(new CacheEntry());
            outer.binding = null;
        }
    }

    /**
     * The debounced confirm button posts the reward's follow-up action, if there is one, through
     * gotoPageWhenTop, then closes the dialog.
     */
    static class RewardClickListener extends DebouncingOnClickListener {
        private final RewardDialogListener outer;
        private final CustomDialog dialog;

        public RewardClickListener(RewardDialogListener outer, CustomDialog dialog) {
            this.outer = outer;
            this.dialog = dialog;
        }

        @Override
        public void doClick(View v) {
            if (!Strings.isNullOrEmpty(outer.res.action)) {
                EventBus.getDefault().post(new ValueHolder(outer.res.action, outer.res.param0, outer.res.param1));
            }
            dialog.doDismiss();
        }

    }

    /**
     * Keeps the type it was asked with, so SignAdCallback can reopen the same sign dialog when the
     * ad fails.
     */
    static class SignInfoCallback extends ApiCallback<ChatsServiceBackend.GetSignV3Info> {
        private BaseActivity activity;
        private final TipDialog dialog;
        private String type;

        public SignInfoCallback(BaseActivity activity, Activity context, TipDialog dialog, String type) {
            super(context);
            this.activity = activity;
            this.dialog = dialog;
            this.type = type;
        }

        @Override
        public void onResponse(Call<ChatsServiceBackend.GetSignV3Info> call, Response<ChatsServiceBackend.GetSignV3Info> response) {
            // The wait dialog is closed first on every path, including error responses and network
            // failures.
            dialog.doDismiss();
            if (response.isSuccessful() && response.body() != null) {
                if (response.body().error == 0) {
                    ChatsServiceBackend.GetSignV3Info info = response.body();
                    CustomDialog.build(activity, R.layout.dialog_signv3,
                            new SignDialogListener(this, info)
                    ).setFullScreen(true).show();
                } else {
                    //error,msg
                    if (!Strings.isNullOrEmpty(response.body().message)) {
                        ToastUtils.show(activity, response.body().message);
                    } else {
                        ToastUtils.show(activity, "");
                    }
                }
            } else {
                ToastUtils.show(activity, "");
            }
        }

        @Override
        public void onFailure(Call<ChatsServiceBackend.GetSignV3Info> call, Throwable t) {
            dialog.doDismiss();
            ToastUtils.show(activity, "");
        }
    }

    /**
     * Builds the sign dialog. All items but the last go into the horizontal list, and the last one
     * is drawn in the separate lastOne box. Today's item fills the detail area, and the list
     * scrolls near it. Clicks on list items or the last box show that item's details.
     */
    static class SignDialogListener implements CustomDialog.OnBindView {

        private SignV3ItemAdapter adapter;
        private LinearLayoutManager layoutManager;
        private final SignInfoCallback callback;
        private final ChatsServiceBackend.GetSignV3Info info;

        public SignDialogListener(SignInfoCallback callback, ChatsServiceBackend.GetSignV3Info info) {
            this.callback = callback;
            this.info = info;
        }

        /**
         * Writes one item into the detail area of the dialog's root view. progress is read as a
         * percentage: 40 becomes 40 / 100.0f = 0.4 on the Lottie view.
         */
        public void bindItem(CustomDialog dialog, View v, ChatsServiceBackend.SignV3Item item) {
            ((TextView) v.findViewById(R.id.tv_task_title))
                    .setText(Html.fromHtml(Strings.nullToEmpty(item.title)));
            ((TextView) v.findViewById(R.id.tv_task_desc))
                    .setText(Html.fromHtml(Strings.nullToEmpty(item.desc)));
            ((TextView) v.findViewById(R.id.progressText))
                    .setText(Html.fromHtml(Strings.nullToEmpty(item.note)));
            ((LottieAnimationView) v.findViewById(R.id.progress)).setProgress(item.progress / 100.0f);
        }

        @Override
        public void onBind(CustomDialog dialog, View v) {

            ImageView money_ic = v.findViewById(R.id.money_ic);
            // Types 188, 688 and 1888 get the matching drawable, and any other type clears the
            // image.
            if (info.type == 188) {
                money_ic.setImageDrawable(callback.activity.getResources().getDrawable(R.mipmap.money_188));
            } else if (info.type == 688) {
                money_ic.setImageDrawable(callback.activity.getResources().getDrawable(R.mipmap.money_688));
            } else if (info.type == 1888) {
                money_ic.setImageDrawable(callback.activity.getResources().getDrawable(R.mipmap.money_1888));
            } else {
                money_ic.setImageDrawable(null);
            }

            TextView sign_title = v.findViewById(R.id.tv_dialog_title);
            sign_title.setText(Html.fromHtml(Strings.nullToEmpty(info.title)));
            TextView tv_bt = v.findViewById(R.id.tv_bt);
            tv_bt.setText(Strings.nullToEmpty(info.button));
            TextView sign_tip = v.findViewById(R.id.sign_tip);
            sign_tip.setText(Strings.nullToEmpty(info.tip));


            View view = v.findViewById(R.id.img_icon);
            // The ad icon shows only when the main button's action is "showAd", which
            // SignButtonListener uses to play an ad.
            view.setVisibility("showAd".equals(info.action) ? View.VISIBLE : View.GONE);


            RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
            adapter = new SignV3ItemAdapter(R.layout.signv3_item);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            if (info.items != null && info.items.size() > 0) {
                // subList leaves out the last item. Example: with 7 items, indexes 0 to 5 go in
                // the list and index 6 goes in the lastOne box; with a single item, the list is
                // empty.
                adapter.setNewInstance(info.items.subList(0, info.items.size() - 1));
                ChatsServiceBackend.SignV3Item signV3Item = info.items.get(info.items.size() - 1);
                TextView sign_name = v.findViewById(R.id.sign_name);
                sign_name.setText(signV3Item.name);
                v.findViewById(R.id.lastOne).setOnClickListener(new SignLastItemClickListener(this, dialog, v, signV3Item));
                if (signV3Item.done) {
                    v.findViewById(R.id.lastOne).setBackgroundResource(R.drawable.sign_item_bk_done);
                    sign_name.setTextColor(callback.activity.getResources().getColor(R.color.white));
                } else {
                    v.findViewById(R.id.lastOne).setBackgroundResource(R.drawable.sign_item_bk_normal);
                    sign_name.setTextColor(callback.activity.getResources().getColor(R.color.desc_text2));
                }
            }
            // Set even when there are no items, so the adapter always has a click listener.
            adapter.setOnItemClickListener(new SignItemClickListener(this, dialog, v));


            // position counts the items before the first one marked today, and the list scrolls
            // two places before it, but not below 0. Example: today at index 5 scrolls to 3, and
            // at index 1 to 0. With no item marked today, nothing is bound and the list does not
            // scroll.
            int position = 0;
            if (info.items != null) {
                for (ChatsServiceBackend.SignV3Item item : info.items) {
                    if (!item.today) {
                        ++position;
                        continue;
                    } else {
                        bindItem(dialog, v, item);
                    }

                    position = position - 2 >= 0 ? position - 2 : 0;
                    layoutManager.scrollToPosition(position);
                    break;
                }
            }

            View cl_bt = v.findViewById(R.id.cl_bt);
            cl_bt.setOnClickListener(new SignButtonListener(this, dialog));
            View close = v.findViewById(R.id.img_dialog_close);
            close.setOnClickListener(new SignCloseListener(this, dialog));
        }


    }

    /**
     * Shows each day's name and colours it as done or not done with the matching background.
     */
    public static final class SignV3ItemAdapter extends BaseQuickAdapter<ChatsServiceBackend.SignV3Item, BaseViewHolder> {
        public SignV3ItemAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, ChatsServiceBackend.SignV3Item item) {
            holder.setText(R.id.name, Html.fromHtml(Strings.nullToEmpty(item.name)));
            if (item.done) {
                holder.setBackgroundResource(R.id.root, R.drawable.sign_item_bk_done);
                holder.setTextColor(R.id.name, getContext().getResources().getColor(R.color.white));
            } else {
                holder.setBackgroundResource(R.id.root, R.drawable.sign_item_bk_normal);
                holder.setTextColor(R.id.name, getContext().getResources().getColor(R.color.desc_text2));
            }
        }
    }

    /**
     * Closes the sign dialog and does nothing else.
     */
    static class SignCloseListener implements View.OnClickListener {

        private final SignDialogListener outer;
        private final CustomDialog dialog;

        public SignCloseListener(SignDialogListener outer, CustomDialog dialog) {
            this.outer = outer;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.doDismiss();
        }
    }

    /**
     * Closes the dialog first. With action "showAd", it sets the ad info, shows a hint toast and
     * plays the "sign" reward ad; otherwise, it posts the action, if there is one, through
     * gotoPageWhenTop.
     */
    static class SignButtonListener extends DebouncingOnClickListener {
        private final SignDialogListener dialogListener;
        private final CustomDialog dialog;

        public SignButtonListener(SignDialogListener dialogListener, CustomDialog dialog) {
            this.dialogListener = dialogListener;
            this.dialog = dialog;
        }

        @Override
        public void doClick(View v) {
            dialog.doDismiss();
            if ("showAd".equals(dialogListener.info.action)) {
                RewardHelper.setAdInfo(ImmutableMap.of("roomType", "sign", "msgId", "sign"));
                Toast toast = RewardAdManager.showHint(dialogListener.callback.activity);
                RewardAdManager.showAd(dialogListener.callback.activity, "sign", new SignAdCallback(this, toast));
            } else {
                if (!Strings.isNullOrEmpty(dialogListener.info.action)) {
                    EventBus.getDefault().post(new ValueHolder(dialogListener.info.action,
                            dialogListener.info.param0, dialogListener.info.param1));
                }
            }
        }
    }

    /**
     * view is the dialog's root, so clicking an item redraws the shared detail area rather than
     * the clicked row.
     */
    static class SignItemClickListener implements OnItemClickListener {

        private final SignDialogListener outer;
        private final CustomDialog dialog;
        private final View view;

        public SignItemClickListener(SignDialogListener outer, CustomDialog dialog, View v) {
            this.outer = outer;
            this.dialog = dialog;
            this.view = v;
        }

        @Override
        public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View v, int position) {
            ChatsServiceBackend.SignV3Item item = (ChatsServiceBackend.SignV3Item) adapter.getItem(position);
            outer.bindItem(dialog, view, item);
        }
    }


    /**
     * v is the dialog's root, so clicking the last box shows the last item's details in the shared
     * detail area.
     */
    static class SignLastItemClickListener extends DebouncingOnClickListener {

        private final SignDialogListener outer;
        private final CustomDialog dialog;
        private final View v;
        private final ChatsServiceBackend.SignV3Item item;

        public SignLastItemClickListener(SignDialogListener outer, CustomDialog dialog, View v, ChatsServiceBackend.SignV3Item item) {
            this.outer = outer;
            this.dialog = dialog;
            this.v = v;
            this.item = item;
        }

        @Override
        public void doClick(View v1) {
            outer.bindItem(dialog, v, item);
        }
    }

    /**
     * The hint toast is cancelled once the ad shows or ends. On an ad error, "signv3" is posted
     * with the first request's type, so the sign dialog opens again through gotoPageWhenTop.
     */
    static class SignAdCallback implements AdController.AdCallback {
        private final SignButtonListener outer;
        private final Toast toast;

        public SignAdCallback(SignButtonListener outer, Toast toast) {
            this.outer = outer;
            this.toast = toast;
        }

        @Override
        public void onShow() {
            toast.cancel();
        }

        @Override
        public void onComplete(boolean completed) {
            toast.cancel();
        }

        @Override
        public void onError(String msg) {
            EventBus.getDefault().post(new ValueHolder("signv3", outer.dialogListener.callback.type));
        }
    }

}

/*
 * Shows a list of game tasks from the app server, each row able to carry up to four quick-earn
 * game tiles from one of three ad-wall providers keyed "xianwan", "duoyu" and "yuwan", plus an
 * optional top row of ads the user has already joined. refresh() drives everything: it starts the
 * three quick-earn list requests, which also compute the signatures and device id string kept in
 * fields, then fetches the task list. That response starts a chain xianwan, then duoyou, then
 * yuwan of joined-ad requests that fill attendsList and finally insert the header row. Clicks
 * route into the provider SDK pages after a login check and a one-time storage permission prompt.
 */
package com.obbevel.mygold;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.component.dly.xzzq_ywsdk.YwSDK_WebActivity;
import com.duoyou.task.openapi.DyAdApi;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.DuoyuServiceBackend;
import com.obbevel.mygold.service.TasksServiceBackend;
import com.obbevel.mygold.service.XianwanServiceBackend;
import com.obbevel.mygold.service.YuwanServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;

import app.util2.ApiCallback;
import app.util2.DeviceInfo;
import app.util2.NetworkConfig;
import app.util2.PermissionHelper;
import app.util2.Refreshable;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;

import app.event.LoginState;
import app.event.SessionOptions;

import butterknife.internal.DebouncingOnClickListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements Refreshable, so refresh() is public and is called from onCreateView, onResume and the
 * login event handler.
 */
public class GameCenterFragment extends BaseFragment implements Refreshable {
    public View rootView;
    public RecyclerView recyclerView;
    public QuickAdapter quickAdapter;
    public AtendsQuickAdapter atendsAdapter;
    /**
     * In-flight requests are kept in fields so a later refresh or loader can cancel the previous
     * one before starting its own. Each quick-earn loader cancels only its own call, while each of
     * the three attends loaders cancels all three attends calls.
     */
    public Call<TasksServiceBackend.TasksResponse> tasksCall;
    public Call<XianwanServiceBackend.GetListRes> xianwanQuickEarnCall;
    public Call<DuoyuServiceBackend.GetListRes> duoyouQuickEarnCall;
    public Call<YuwanServiceBackend.GetListRes> yuwanListCall;
    public Call<DuoyuServiceBackend.GetListRes> duoyouAttendsCall;
    public Call<XianwanServiceBackend.GetListRes> xianwanAttendsCall;
    public Call<YuwanServiceBackend.GetListRes> yuwanAttendsCall;
    /**
     * Signatures computed by the quick-earn loaders and reused unchanged by the matching attends
     * loaders. refresh() starts the quick-earn loaders synchronously before the task request, and
     * the attends chain begins only in that request's response, so the signatures are set by the
     * time they are read.
     */
    public String xianwanSign;
    public String yuwanSign;
    public String duoyouSign;
    /**
     * URL-encoded JSON of device identifiers, built in loadDuoyouQuickEarn and reused by
     * loadDuoyouAttends; it stays null until that loader has run once.
     */
    public String deviceIds;

    /**
     * Each list is replaced by a new one on a successful quick-earn response and read by
     * QuickAdapter.convert when binding the matching task row; null or empty means the tiles area
     * of that row is hidden.
     */
    public List<QuickEarnItem> xianwanQuickEarnList;
    public List<QuickEarnItem> duoyouQuickEarnList;
    public List<QuickEarnItem> yuwanQuickEarnList;

    /**
     * Joined ads from all three providers, appended in chain order xianwan, duoyou, yuwan. After
     * the first refresh it is cleared in place rather than replaced, so it is the same object for
     * the life of the fragment.
     */
    public List<AttendItem> attendsList;

    /**
     * Stored before the success check in the task callback, so it is null after a response without
     * a body.
     */
    public TasksServiceBackend.TasksResponse tasksResponse;

    /**
     * Footer under the task list; its text is set from the HTML note in the task response.
     */
    public View footerView;
    public RecyclerView atendsRecyclerView;

    /**
     * Set on the first permission request and never reset, so this fragment instance asks for
     * storage permission at most once.
     */
    public boolean permissionRequested = false;

    /**
     * Returns true only when it has just launched a permission request, telling the click handler
     * to stop. It returns false if a request was already made, the permission is already held, or
     * the context is not a BaseActivity. So the first click without permission only shows the
     * prompt, and every later click goes on whether or not the user granted it.
     */
    public final boolean checkStoragePermission() {
        if (!permissionRequested) {
            if (!PermissionHelper.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (getContext() instanceof BaseActivity) {
                    permissionRequested = true;
                    BaseActivity activity = (BaseActivity) getContext();
                    activity.requestOnePermission(
                            activity.getRequestPermissionModel(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            perm -> {

                            });
                    // The permission result callback above is empty; the click is simply abandoned
                    // and the user has to click again.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The status bar spacer is forced visible and the back arrow hidden below, so this screen
        // draws its own status bar area and offers no back navigation.
        rootView = inflater.inflate(R.layout.fragment_game_center, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        View statusBar = rootView.findViewById(R.id.statusBar);
        statusBar.setVisibility(View.VISIBLE);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        quickAdapter = new QuickAdapter();
        // The footer is inflated against the RecyclerView without attaching, so it gets list
        // layout params; the adapter then owns it as a footer.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_task_game_center_footer, recyclerView, false);
        quickAdapter.addFooterView(footerView);
        recyclerView.setAdapter(quickAdapter);
        // A click on a task row opens the provider page named by task.action. For action "xianwan"
        // with param0 "123", openXianwanPage("") launches the list page and then
        // openXianwanPage("123") launches that ad, in that order; an empty param0 launches only
        // the list page.
        quickAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // Both a logged-in session and a non-empty uid are required, because every provider
            // page is opened for that uid; otherwise a SessionOptions event is posted instead.
            if (AppServer.hasBaseLogged() && !Strings.isNullOrEmpty(AppServer.getUid())) {
                if (checkStoragePermission())
                    return;
                TasksServiceBackend.Task task = (TasksServiceBackend.Task) baseQuickAdapter.getItem(i);
                // The click is reported before the enable check, so clicks on disabled tasks are
                // still recorded.
                report("OnItemClick", task.action, null);
                if (!task.enable)
                    return;
                if ("xianwan".equals(task.action)) {
                    openXianwanPage("");
                    if (!Strings.isNullOrEmpty(task.param0))
                        openXianwanPage(task.param0);
                }
                if ("duoyu".equals(task.action)) {
                    openDuoyouAd("");
                    if (!Strings.isNullOrEmpty(task.param0))
                        openDuoyouAd(task.param0);
                }
                if ("yuwan".equals(task.action)) {
                    openYuwanPage("");
                    if (!Strings.isNullOrEmpty(task.param0))
                        openYuwanPage(task.param0);
                }
            } else {
                // Posted on the default EventBus for whichever subscriber handles the login
                // prompt.
                EventBus.getDefault().post(new SessionOptions());
            }
        });
        // Called here and again from onResume; the second call cancels the requests started by the
        // first, so only the later set of responses is delivered.
        refresh();
        View backArrow = (View) rootView.findViewById(R.id.money_income_back);
        backArrow.setVisibility(View.INVISIBLE);
        // Opens ImmediatelyWithdrawActivity; the debouncing listener drops rapid repeat taps.
        rootView.findViewById(R.id.logs).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                Intent intent = new Intent(getContext(), ImmediatelyWithdrawActivity.class);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only the task request is cancelled when the view goes away.
        if (tasksCall != null)
            tasksCall.cancel();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the light status bar each time the fragment is shown again, because a fragment
        // toggled by hide/show gets onHiddenChanged rather than onResume.
        if (hidden)
            return;
        applyStatusBar();
    }

    public void applyStatusBar() {
        // Keeps a hidden fragment's onResume from changing the status bar style of the visible
        // screen.
        if (isHidden())
            return;
        StatusBarUtils.setLightMode(getActivity(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        applyStatusBar();
    }

    /**
     * Sticky subscription, so a LoginState posted before this fragment subscribed is still
     * delivered. Removing it afterwards stops it being replayed, and refresh() reloads every list
     * for the new uid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(LoginState event) {
        EventBus.getDefault().removeStickyEvent(event);
        refresh();
    }

    /**
     * Signs a parameter map: keys are sorted, "sign" is skipped, each pair is written as k=v&,
     * then key=<key> is appended and the MD5 is lowercased. For {user_id=7, device_type=2} and key
     * K the source string is "device_type=2&user_id=7&key=K". Values are appended as given, so a
     * null value becomes the text "null".
     */
    public static String buildSign(Map<String, String> params, String key) throws Exception {
        // 拿到所有的key 放到数组 进行排序
        Set<String> senssor = params.keySet();
        // Sorting makes the result independent of HashMap iteration order.
        String[] keysSort = senssor.toArray(new String[senssor.size()]);
        Arrays.sort(keysSort);
        // 拼接字符串  然后md5
        StringBuilder sb = new StringBuilder();
        for (String k : keysSort) {
            if (k.equals("sign")) {
                continue;
            }
            sb.append(k).append("=").append(params.get(k));
            sb.append("&");
        }
        sb.append("key=").append(key);
        String source = sb.toString();
        return AppServer.md5(source).toLowerCase();
    }

    /**
     * Resets the joined-ad list, starts the three quick-earn loaders, cancels outstanding task and
     * attends requests, then fetches the task list. Its response fills the adapter and starts the
     * attends chain, and its note fills the footer.
     */
    @Override
    public void refresh() {
        // Returns when detached, because every loader builds callbacks bound to the activity.
        if (getActivity() == null)
            return;
        if (attendsList == null)
            attendsList = new LinkedList<>();
        else
            attendsList.clear();
        // Each loader is wrapped on its own, so a throw in one (JSON building, or Integer.valueOf
        // on a non-numeric uid in loadYuwanList) does not stop the others or the task request.
        try {
            loadDuoyouQuickEarn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            loadXianwanQuickEarn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            loadYuwanList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelling old attends calls here keeps results of a previous chain from being appended
        // to the freshly cleared attendsList.
        if (tasksCall != null)
            tasksCall.cancel();
        if (xianwanAttendsCall != null) {
            xianwanAttendsCall.cancel();
            xianwanAttendsCall = null;
        }
        if (duoyouAttendsCall != null) {
            duoyouAttendsCall.cancel();
            duoyouAttendsCall = null;
        }
        if (yuwanAttendsCall != null) {
            yuwanAttendsCall.cancel();
            yuwanAttendsCall = null;
        }
        TasksServiceBackend tasks = NetworkConfig.getApiRetrofit().create(TasksServiceBackend.class);
        tasksCall = tasks.getGameCenterTasks();
        tasksCall.enqueue(new ApiCallback<TasksServiceBackend.TasksResponse>(getActivity()) {
            @Override
            public void onFailure(Call<TasksServiceBackend.TasksResponse> call, Throwable t) {
                // A call cancelled by refresh() or onDestroyView fails with an IOException whose
                // message is "Canceled"; that case returns quietly, so cancelled requests show no
                // network error toast.
                if (t instanceof IOException && "Canceled".equals(t.getMessage()))
                    return;
                ToastUtils.show(GameCenterFragment.this.getActivity(), "网络异常");
            }

            @Override
            public void onResponse(Call<TasksServiceBackend.TasksResponse> call, Response<TasksServiceBackend.TasksResponse> response) {
                TasksServiceBackend.TasksResponse res = response.body();
                tasksResponse = res;
                // An HTTP error and an empty body are both treated as a network failure, and no
                // rows or footer are updated.
                if (!response.isSuccessful() || res == null) {
                    ToastUtils.show(GameCenterFragment.this.getActivity(), "网络异常");
                    return;
                }
                if (quickAdapter != null && res.tasks != null && res.tasks.size() > 0) {
                    List<TasksServiceBackend.Task> filtered = new ArrayList<>();
                    for (TasksServiceBackend.Task task : res.tasks) {
                        // A task with action "yuwan" is kept only when the remote config enables
                        // it and the SDK has been initialised, the same gate openYuwanPage checks;
                        // every other action passes through.
                        switch (task.action) {
                            case "yuwan":
                                if (AppServer.getConfig(AppServer.getApp()).enableYuwan && Application.get().yuwanInited)
                                    filtered.add(task);
                                break;
                            default:
                                filtered.add(task);
                                break;
                        }
                    }
                    // setNewData replaces every row, including any header row inserted by an
                    // earlier attends chain.
                    quickAdapter.setNewData(filtered);
                    // The attends chain starts only when task rows exist, because its last step
                    // inserts the header at position 0 of this adapter; an empty or missing task
                    // list skips the chain.
                    loadXianwanAttends();
                }
                // Runs even when the task list is empty; a null note becomes an empty string
                // before HTML parsing.
                if (footerView != null) {
                    TextView tv = footerView.findViewById(R.id.text);
                    if (tv != null)
                        tv.setText(Html.fromHtml(Strings.nullToEmpty(res.note)));
                }
            }
        });
    }

    /**
     * Builds the device id JSON and URL-encodes it into deviceIds, signs media id, uid, device
     * type and device_ids with buildSign, then requests the quick-earn list with 1 and 4 as its
     * numeric arguments. The response becomes duoyouQuickEarnList, one QuickEarnItem per ad.
     */
    public final void loadDuoyouQuickEarn() throws Exception {
        if (getActivity() == null)
            return;
        String imei = DeviceInfo.getImei(getContext());
        if (Strings.isNullOrEmpty(imei))
            imei = "";
        Map<String, String> params = new HashMap<>();
        JSONObject info = new JSONObject();
        info.put("1", DeviceInfo.getImei(getContext()));
        info.put("3", DeviceInfo.getImsi(getContext()));
        info.put("6", DeviceInfo.getAndroidId(getContext()));
        info.put("7", DeviceInfo.getOaid(getContext()));
        // The encoded value is both signed and sent, and it is kept in the field so
        // loadDuoyouAttends sends the same string its signature was built over.
        deviceIds= URLEncoder.encode(info.toString(), "utf-8");
        params.put("device_ids", deviceIds);
        params.put("device_type", "2");
        params.put("media_id", "YOUR_DUOYOU_MEDIA_ID");
        params.put("user_id", AppServer.getUid());
        duoyouSign = buildSign(params, "YOUR_DUOYOU_APP_KEY");

        // Cancelling the previous request keeps an older, slower response from landing after the
        // newer one.
        if (duoyouQuickEarnCall != null) {
            duoyouQuickEarnCall.cancel();
            duoyouQuickEarnCall = null;
        }
        DuoyuServiceBackend backend2 = NetworkConfig.getApiRetrofit().create(DuoyuServiceBackend.class);
        // The same media id, uid, deviceIds, device type "2" and signature as the signed map are
        // passed here; the 4 matches the four tile slots a row can show.
        duoyouQuickEarnCall = backend2.getQuickEarnList(
                "YOUR_DUOYOU_MEDIA_ID",
                AppServer.getUid(),
                deviceIds,
                "2",
                1,
                4,
                duoyouSign);
        duoyouQuickEarnCall.enqueue(new ApiCallback<DuoyuServiceBackend.GetListRes>(getActivity()) {
            @Override
            public void onFailure(Call<DuoyuServiceBackend.GetListRes> call, Throwable t) {
                report("onFailure", "loadDuoyouList", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
            }

            @Override
            public void onResponse(Call<DuoyuServiceBackend.GetListRes> call, Response<DuoyuServiceBackend.GetListRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The body carries its own status; anything other than 200 is reported and the
                    // previous list is kept.
                    if (response.body().status_code != 200) {
                        report("onFailure", "loadDuoyouList", ImmutableMap.of("status", Integer.toString(response.body().status_code), "error", Strings.nullToEmpty(response.body().message)));
                        return;
                    }
                    // A null data array keeps the previous list, but the adapter is still notified
                    // below.
                    if (response.body().data != null) {
                        duoyouQuickEarnList = new LinkedList<>();
                        for (DuoyuServiceBackend.AdItem item : response.body().data) {
                            QuickEarnItem earnItem = new QuickEarnItem();
                            earnItem.title = item.title;
                            earnItem.icon = item.product_icon;
                            earnItem.rewardText = item.fast_earn_price_desc + "元";
                            earnItem.adId = Integer.toString(item.advert_id);
                            duoyouQuickEarnList.add(earnItem);
                        }
                    }
                    if (quickAdapter != null) {
                        // Rows are rebound only when a row with type "duoyu" is present, since
                        // only those rows show these tiles; notifyDataSetChanged rebinds every
                        // row.
                        int index = Iterators.indexOf(quickAdapter.getData().iterator(), task -> "duoyu".equals(task.type));
                        if (index >= 0)
                            quickAdapter.notifyDataSetChanged();
                    }
                } else {
                    report("onResponseFailure", "loadDuoyouList", ImmutableMap.of("error", Strings.nullToEmpty(response.message())));
                }
            }
        });
    }

    /**
     * Signs by joining media id, imei ("0" when absent), oaid, SDK level, device type "2", the uid
     * and the secret with no separators, then taking AppServer.md5 of it. With SDK level 29 and
     * device type "2" the middle of the source reads "292", so field boundaries are not marked.
     * The same xianwanSign is reused by loadXianwanAttends.
     */
    public final void loadXianwanQuickEarn() {
        String imei = DeviceInfo.getImei(getContext());
        if (Strings.isNullOrEmpty(imei))
            imei = "0";
        String oaid = DeviceInfo.getOaid(getContext());
        int osVersion = Build.VERSION.SDK_INT;
        String device_type = "2";
        String mediaId = "YOUR_XIANWAN_APP_ID";
        String ts = AppServer.getUid();
        String secret = "YOUR_XIANWAN_APP_SECRET";
        StringBuilder buff = new StringBuilder();
        buff.append(mediaId);
        buff.append(imei);
        buff.append(oaid);
        buff.append(Integer.toString(osVersion));
        buff.append(device_type);
        buff.append(ts);
        buff.append(secret);
        xianwanSign = AppServer.md5(buff.toString());

        // Cancelling the previous request keeps an older response from replacing the newer tile
        // list.
        if (xianwanQuickEarnCall != null) {
            xianwanQuickEarnCall.cancel();
            xianwanQuickEarnCall = null;
        }

        XianwanServiceBackend backend = NetworkConfig.getApiRetrofit().create(XianwanServiceBackend.class);
        // Trailing arguments 1 and 4, as in the other quick-earn loaders; at most four tiles are
        // shown per row.
        xianwanQuickEarnCall = backend.getQuickEarnList(device_type,
                imei,
                Integer.toString(osVersion),
                DeviceInfo.getOaid(getContext()),
                mediaId,
                AppServer.getUid(),
                "2",
                xianwanSign,
                1, 4);
        xianwanQuickEarnCall.enqueue(new ApiCallback<XianwanServiceBackend.GetListRes>(getActivity()) {
            @Override
            public void onFailure(Call<XianwanServiceBackend.GetListRes> call, Throwable t) {
                report("onFailure", "QuickEarnListCall", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
            }

            @Override
            public void onResponse(Call<XianwanServiceBackend.GetListRes> call, Response<XianwanServiceBackend.GetListRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Here success is status 0, while the other two providers use code 200.
                    if (response.body().status != 0) {
                        report("onXianwanFailure", "QuickEarnListCall", ImmutableMap.of("status", Integer.toString(response.body().status), "error", Strings.nullToEmpty(response.body().msg)));
                        return;
                    }
                    // A null list returns without notifying the adapter, leaving any earlier tiles
                    // in place.
                    if (response.body().list == null)
                        return;
                    xianwanQuickEarnList = new LinkedList<>();
                    for (XianwanServiceBackend.AdItem item : response.body().list) {
                        QuickEarnItem earnItem = new QuickEarnItem();
                        earnItem.title = item.adnamecut;
                        earnItem.icon = item.imgurl;
                        earnItem.rewardText = item.earnmoney + "元";
                        earnItem.adId = item.adid;
                        xianwanQuickEarnList.add(earnItem);
                    }
                    if (quickAdapter != null) {
                        int index = Iterators.indexOf(quickAdapter.getData().iterator(), task -> "xianwan".equals(task.type));
                        if (index >= 0)
                            quickAdapter.notifyDataSetChanged();
                    }
                } else {
                    report("onResponseFailure", "QuickEarnListCall", ImmutableMap.of("error", Strings.nullToEmpty(response.message())));
                }

            }
        });
    }

    /**
     * Uses the imei or, when it is absent, the oaid as the device id, and signs secret + uid + "1"
     * + media id with a lowercased MD5. Integer.valueOf on the uid throws NumberFormatException
     * for a non-numeric uid before any request is made, which refresh() catches.
     */
    public final void loadYuwanList() {
        String imei = DeviceInfo.getImei(getContext());
        if (Strings.isNullOrEmpty(imei)) {
            imei = DeviceInfo.getOaid(getContext());
        }
        String osType = "1";
        String mediaId = "YOUR_YUWAN_MEDIA_ID";
        String signKey = "YOUR_YUWAN_APP_SECRET";
        StringBuilder buff = new StringBuilder();
        buff.append(signKey);
        buff.append(AppServer.getUid());
        buff.append(osType);
        buff.append(mediaId);
        yuwanSign = AppServer.md5(buff.toString()).toLowerCase();

        if (yuwanListCall != null) {
            yuwanListCall.cancel();
            yuwanListCall = null;
        }

        YuwanServiceBackend backend = NetworkConfig.getApiRetrofit().create(YuwanServiceBackend.class);
        // The uid is sent as a number here, so the request needs a numeric uid.
        yuwanListCall = backend.getList(1, imei, 0, Integer.valueOf(AppServer.getUid()), yuwanSign);
        yuwanListCall.enqueue(new ApiCallback<YuwanServiceBackend.GetListRes>(getActivity()) {
            @Override
            public void onFailure(Call<YuwanServiceBackend.GetListRes> call, Throwable t) {
                report("onFailure", "QuickEarnListCall", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
            }

            @Override
            public void onResponse(Call<YuwanServiceBackend.GetListRes> call, Response<YuwanServiceBackend.GetListRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Success is code 200 in the body; anything else is reported and the old list
                    // kept.
                    if (response.body().code != 200) {
                        report("onYuwanFailure", "getList", ImmutableMap.of("status", Integer.toString(response.body().code), "error", Strings.nullToEmpty(response.body().msg)));
                        return;
                    }
                    if (response.body().data == null)
                        return;
                    yuwanQuickEarnList = new LinkedList<>();
                    for (YuwanServiceBackend.AdItem item : response.body().data) {
                        QuickEarnItem earnItem = new QuickEarnItem();
                        earnItem.title = item.adName;
                        earnItem.icon = item.appIcon;
                        // The reward text is the total reward followed directly by the currency
                        // name from the response, with no space.
                        earnItem.rewardText = item.taskTotalReward + item.mediaCurrencyName;
                        // stageId serves as the tile id and is later passed to openYuwanPage.
                        earnItem.adId = "" + item.stageId;
                        yuwanQuickEarnList.add(earnItem);
                    }
                    if (quickAdapter != null) {
                        int index = Iterators.indexOf(quickAdapter.getData().iterator(), task -> "yuwan".equals(task.type));
                        if (index >= 0)
                            quickAdapter.notifyDataSetChanged();
                    }
                } else {
                    report("onResponseFailure", "QuickEarnListCall", ImmutableMap.of("error", Strings.nullToEmpty(response.message())));
                }

            }
        });
    }

    /**
     * Second step of the attends chain, started from loadXianwanAttends. Cancels all three attends
     * calls, requests joined ads with deviceIds and duoyouSign from loadDuoyouQuickEarn, appends
     * items tagged "duoyou" to attendsList, and then starts loadYuwanAttends. A non-200 status or
     * an HTTP failure ends the chain here, so no header row is added.
     */
    public void loadDuoyouAttends() {
        // The try covers building and enqueueing the request; code inside the callbacks runs
        // later, outside it.
        try {

            if (xianwanAttendsCall != null) {
                xianwanAttendsCall.cancel();
                xianwanAttendsCall = null;
            }
            if (duoyouAttendsCall != null) {
                duoyouAttendsCall.cancel();
                duoyouAttendsCall = null;
            }
            if (yuwanAttendsCall != null) {
                yuwanAttendsCall.cancel();
                yuwanAttendsCall = null;
            }
            DuoyuServiceBackend backend = NetworkConfig.getApiRetrofit().create(DuoyuServiceBackend.class);
            // Arguments 1 and 100 here, a far larger count than the 4 used for tiles, so every
            // joined ad fits in one response.
            duoyouAttendsCall = backend.attends(
                    "YOUR_DUOYOU_MEDIA_ID",
                    AppServer.getUid(),
                    deviceIds,
                    "2",
                    1, 100,
                    duoyouSign);
            duoyouAttendsCall.enqueue(new ApiCallback<DuoyuServiceBackend.GetListRes>(getActivity()) {
                @Override
                public void onFailure(Call<DuoyuServiceBackend.GetListRes> call, Throwable t) {
                    report("onFailure", "DuoyouAttends", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
                }

                @Override
                public void onResponse(Call<DuoyuServiceBackend.GetListRes> call, Response<DuoyuServiceBackend.GetListRes> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().status_code != 200) {
                            report("onFailure", "DuoyouAttends", ImmutableMap.of("status", Integer.toString(response.body().status_code), "error", Strings.nullToEmpty(response.body().message)));
                            return;
                        }
                        if (response.body().data != null) {
                            for (DuoyuServiceBackend.AdItem item : response.body().data) {
                                AttendItem attendItem = new AttendItem();
                                attendItem.source = "duoyou";
                                attendItem.title = item.title;
                                attendItem.icon = item.product_icon;
                                attendItem.earnMoney = Float.valueOf(item.member_income);
                                attendItem.adId = Integer.toString(item.advert_id);
                                attendsList.add(attendItem);
                            }
                        }
                        // Catches the NumberFormatException that Integer.valueOf on a non-numeric
                        // uid throws in loadYuwanAttends, so the chain stops without a crash.
                        try {
                            loadYuwanAttends();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        report("onResponseFailure", "DuoyouAttends", ImmutableMap.of("error", Strings.nullToEmpty(response.message())));
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of the attends chain, started from the task response. Cancels all three attends
     * calls, requests joined ads with xianwanSign, appends items tagged "xianwan" with their
     * registration time, and on a status-0 response moves on to loadDuoyouAttends even when the
     * list is null.
     */
    public void loadXianwanAttends() {
        String imei = DeviceInfo.getImei(getContext());
        if (Strings.isNullOrEmpty(imei))
            imei = "0";
        if (xianwanAttendsCall != null) {
            xianwanAttendsCall.cancel();
            xianwanAttendsCall = null;
        }
        if (duoyouAttendsCall != null) {
            duoyouAttendsCall.cancel();
            duoyouAttendsCall = null;
        }
        if (yuwanAttendsCall != null) {
            yuwanAttendsCall.cancel();
            yuwanAttendsCall = null;
        }
        XianwanServiceBackend backend = NetworkConfig.getApiRetrofit().create(XianwanServiceBackend.class);
        // The same device fields as loadXianwanQuickEarn are passed so the reused xianwanSign
        // matches them; 1 and 100 are the trailing numeric arguments.
        xianwanAttendsCall = backend.attends("2",
                imei,
                Integer.toString(Build.VERSION.SDK_INT),
                DeviceInfo.getOaid(getContext()),
                "YOUR_XIANWAN_APP_ID",
                AppServer.getUid(),
                "2",
                xianwanSign,
                "0",
                1, 100);
        xianwanAttendsCall.enqueue(new ApiCallback<XianwanServiceBackend.GetListRes>(getActivity()) {
            @Override
            public void onFailure(Call<XianwanServiceBackend.GetListRes> call, Throwable t) {
                report("onFailure", "XianwanAttends", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
            }

            @Override
            public void onResponse(Call<XianwanServiceBackend.GetListRes> call, Response<XianwanServiceBackend.GetListRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().status != 0) {
                        report("onFailure", "XianwanAttends", ImmutableMap.of("status", Integer.toString(response.body().status), "error", Strings.nullToEmpty(response.body().msg)));
                        return;
                    }
                    if (response.body().list != null) {
                        for (XianwanServiceBackend.AdItem item : response.body().list) {
                            // Registration time is read as "yyyy-MM-dd HH:mm:ss" in GMT+8 and
                            // divided by 1000 to store epoch seconds; a null or unparseable value
                            // leaves regTime at 0.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                            AttendItem attendItem = new AttendItem();
                            attendItem.source = "xianwan";
                            attendItem.title = item.adnamecut;
                            attendItem.icon = item.imgurl;
                            attendItem.adId = item.adid;
                            attendItem.earnMoney = Float.valueOf(item.earnmoney);
                            try {
                                attendItem.regTime = sdf.parse(item.regtime).getTime() / 1000;
                            } catch (Exception e) {//nothing todo
                            }
                            attendsList.add(attendItem);
                        }
                    }
                    // Next link of the chain, reached only after a status-0 response.
                    loadDuoyouAttends();
                } else {
                    report("onResponseFailure", "XianwanAttends", ImmutableMap.of("error", Strings.nullToEmpty(response.message())));
                }
            }
        });
    }

    /**
     * Last step of the chain. Uses the imei or the oaid as the device id and yuwanSign from
     * loadYuwanList, appends items tagged "yuwan", then inserts a header Task with atends 1 at
     * position 0 when attendsList holds anything from any provider, and scrolls to the top.
     */
    public void loadYuwanAttends() {
        String imei = DeviceInfo.getImei(getContext());
        if (Strings.isNullOrEmpty(imei)) {
            imei = DeviceInfo.getOaid(getContext());
        }
        if (xianwanAttendsCall != null) {
            xianwanAttendsCall.cancel();
            xianwanAttendsCall = null;
        }
        if (duoyouAttendsCall != null) {
            duoyouAttendsCall.cancel();
            duoyouAttendsCall = null;
        }
        if (yuwanAttendsCall != null) {
            yuwanAttendsCall.cancel();
            yuwanAttendsCall = null;
        }
        YuwanServiceBackend backend = NetworkConfig.getApiRetrofit().create(YuwanServiceBackend.class);
        // Needs a numeric uid; Integer.valueOf throws before the request for any other uid.
        yuwanAttendsCall = backend.atends(1, imei,
                0, Integer.valueOf(AppServer.getUid()),
                yuwanSign);
        yuwanAttendsCall.enqueue(new ApiCallback<YuwanServiceBackend.GetListRes>(getActivity()) {
            @Override
            public void onFailure(Call<YuwanServiceBackend.GetListRes> call, Throwable t) {
                report("onFailure", "YuwanAttends", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
            }

            @Override
            public void onResponse(Call<YuwanServiceBackend.GetListRes> call, Response<YuwanServiceBackend.GetListRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().code != 200) {
                        report("onFailure", "YuwanAttends", ImmutableMap.of("status", Integer.toString(response.body().code), "error", Strings.nullToEmpty(response.body().msg)));
                        return;
                    }
                    if (response.body().data != null) {
                        for (YuwanServiceBackend.AdItem item : response.body().data) {
                            AttendItem attendItem = new AttendItem();
                            attendItem.source = "yuwan";
                            attendItem.title = item.adName;
                            attendItem.icon = item.appIcon;
                            attendItem.adId = item.stageId + "";
                            attendItem.earnMoney = Float.valueOf(item.userReceivedReward);
                            attendsList.add(attendItem);
                        }
                    }
                    // The header row is a bare Task whose atends value 1 makes QuickAdapter bind
                    // it with the joined-ads layout; its content comes from attendsList at bind
                    // time.
                    if (attendsList != null && attendsList.size() > 0 && quickAdapter != null) {
                        TasksServiceBackend.Task item = new TasksServiceBackend.Task();
                        item.atends = 1;
                        // Scrolling to position 0 brings the newly inserted header into view.
                        quickAdapter.addData(0, item);
                        recyclerView.scrollToPosition(0);
                    }
                } else {
                    report("onResponseFailure", "YuwanAttends", ImmutableMap.of("error", Strings.nullToEmpty(response.message())));
                }
            }
        });
    }

    /**
     * An empty id opens the provider's ad list (with 0 as the third argument); otherwise the
     * detail page for that ad id, both for the current uid.
     */
    public final void openDuoyouAd(String advert_id) {
        if (Strings.isNullOrEmpty(advert_id))
            DyAdApi.getDyAdApi().jumpAdList(getContext(), AppServer.getUid(), 0);
        else
            DyAdApi.getDyAdApi().jumpAdDetail(getContext(), AppServer.getUid(), advert_id);
    }


    /**
     * Builds the SDK page config for the current uid with fixed action bar colours, icons and
     * title; pageType is 1 for a non-empty id and 0 otherwise.
     */
    public final void openXianwanPage(String advert_id) {
        XWADPageConfig.Builder builder = new XWADPageConfig.Builder(AppServer.getUid())
                .pageType(!Strings.isNullOrEmpty(advert_id) ? 1 : 0)
                .actionBarBgColor("#21CBEE")
                .actionBarBackImageRes(R.drawable.game_back)
                .setActionBarCloseImageRes(R.drawable.game_close)
                .actionBarTitle("玩游戏赚现金")
                .actionBarTitleColor("#FFFFFFFF")
                .msaOAID(DeviceInfo.getOaid(getContext()));
        // advertID is set only for a specific ad, so the list page gets none.
        if (!Strings.isNullOrEmpty(advert_id))
            builder.advertID(advert_id);
        XWADPage.jumpToAD(builder.build());
    }

    /**
     * Does nothing when the activity is gone or finishing, or when yuwan is disabled in config or
     * its SDK is not initialised; otherwise opens the list page or, for a non-empty id, that ad.
     */
    public final void openYuwanPage(String advert_Id) {
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing())
            return;

        if (!AppServer.getConfig(AppServer.getApp()).enableYuwan || !Application.get().yuwanInited ) {
            return;
        }
        if (Strings.isNullOrEmpty(advert_Id))
            YwSDK_WebActivity.Companion.open(getActivity());
        else
            YwSDK_WebActivity.Companion.open(getActivity(),advert_Id);
    }

    /**
     * Provider-neutral tile data filled by the three quick-earn loaders; adId is a string, so each
     * loader converts its provider's id to text where needed.
     */
    public static class QuickEarnItem {
        public String title;
        public String icon;
        public String adId;
        public String rewardText;
    }

    /**
     * One joined ad. source holds "xianwan", "duoyou" or "yuwan" and picks the page opener in the
     * header row click handler.
     */
    public static class AttendItem {
        public String title;
        public String icon;
        public String source;
        public float earnMoney;
        public String adId;
        /**
         * Epoch seconds, set only for xianwan items; 0 for the others or when parsing fails.
         */
        public long regTime;
    }

    /**
     * Adapter for the joined-ad list inside the header row.
     */
    public final class AtendsQuickAdapter extends BaseQuickAdapter<AttendItem, BaseViewHolder> {
        public AtendsQuickAdapter() {
            // Layout id 0 is passed here; onCreateDefViewHolder supplies item_atends in its place
            // for every row.
            super(0);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int layoutResId) {
            return createBaseViewHolder(parent, R.layout.item_atends);
        }

        @Override
        public void convert(BaseViewHolder viewHolder, AttendItem item) {
            ImageView imageView = viewHolder.getViewOrNull(R.id.icon);
            // Only the icon and title are shown; earnMoney and regTime are not displayed.
            NetworkConfig.getPicasso().load(item.icon).into(imageView);
            TextView titleView = (TextView) viewHolder.getViewOrNull(R.id.name);
            titleView.setText(item.title);
        }
    }

    /**
     * Task list adapter with two view types taken from Task.atends: 0 binds the money-games
     * layout, 1 the joined-ads header layout.
     */
    public final class QuickAdapter extends BaseDelegateMultiAdapter<TasksServiceBackend.Task, BaseViewHolder> {
        public QuickAdapter() {
            setMultiTypeDelegate(new BaseMultiTypeDelegate<TasksServiceBackend.Task>() {
                @Override
                public int getItemType(List<? extends TasksServiceBackend.Task> data, int position) {
                    return data.get(position).atends;
                }
            });
            getMultiTypeDelegate()
                    .addItemType(0, R.layout.list_item_task_moneygames)
                    .addItemType(1, R.layout.list_item_task_atends);
        }

        /**
         * Fills the four tile slots of a task row from items: slot i shows items[i] when it exists
         * and is hidden (gone) otherwise. With two items, game1 and game2 are shown and game3 and
         * game4 are gone; a null or empty list hides the whole games container.
         */
        public final void bindGameIcons(String source, List<QuickEarnItem> items, BaseViewHolder helper, TasksServiceBackend.Task item) {
            if (items == null || items.isEmpty()) {
                helper.setVisible(R.id.games, false);
                return;
            }
            helper.setVisible(R.id.games, true);
            int GameIds[] = {R.id.game1, R.id.game2, R.id.game3, R.id.game4};
            for (int i = 0; i < 4; ++i) {
                if (i >= items.size()) {
                    helper.setGone(GameIds[i], true);
                    continue;
                }
                helper.setGone(GameIds[i], false);
                QuickEarnItem quickEarnItem = items.get(i);
                String adId = quickEarnItem.adId;
                ViewGroup viewGroup = helper.getViewOrNull(GameIds[i]);
                // Each tile's click captures source and adId, checks storage permission, then
                // opens the provider list and, when an id is present, the ad itself.
                viewGroup.setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        if (checkStoragePermission())
                            return;
                        if ("xianwan".equals(source)) {
                            openXianwanPage("");
                            if (!Strings.isNullOrEmpty(adId))
                                openXianwanPage(adId);
                        }
                        if ("yuwan".equals(source)) {
                            openYuwanPage("");
                            if (!Strings.isNullOrEmpty(adId))
                                openYuwanPage(adId);
                        }
                        if ("duoyu".equals(source)) {
                            openDuoyouAd("");
                            if (!Strings.isNullOrEmpty(adId))
                                openDuoyouAd(adId);
                        }
                    }
                });
                // Each slot is searched for the same ids (icon, name, reward), so every slot
                // layout must contain all three.
                ImageView imageView = (ImageView) viewGroup.findViewById(R.id.icon);
                NetworkConfig.getPicasso().load(quickEarnItem.icon).into(imageView);
                TextView titleView = (TextView) viewGroup.findViewById(R.id.name);
                titleView.setText(quickEarnItem.title);
                TextView rewordText = (TextView) viewGroup.findViewById(R.id.reward);
                rewordText.setText(quickEarnItem.rewardText);
            }
        }

        /**
         * Binds by view type: a task row gets its texts, button state, badges and provider tiles,
         * while the header row gets a fresh AtendsQuickAdapter over attendsList.
         */
        @Override
        public void convert(@NonNull BaseViewHolder viewHolder, TasksServiceBackend.Task entity) {
            switch (viewHolder.getItemViewType()) {
                case 0:
                    TextView done = (TextView) viewHolder.getViewOrNull(R.id.done);
                    // The "done" label replaces the button only when the task is both done and
                    // enabled; otherwise the button shows, enabled according to entity.enable.
                    if (entity.done && entity.enable && done != null) {
                        done.setVisibility(View.VISIBLE);
                        done.setText(entity.button);
                        viewHolder.setVisible(R.id.button, false);
                    } else {
                        if (done != null) {
                            done.setVisibility(View.GONE);
                        }
                        viewHolder.setVisible(R.id.button, true);
                    }
                    viewHolder.setText(R.id.title, entity.title);
                    viewHolder.setText(R.id.desc, entity.desc);
                    viewHolder.setText(R.id.button, entity.button);
                    viewHolder.setEnabled(R.id.button, entity.enable);
                    // Coin and money badges appear only when their text is non-empty.
                    if (!Strings.isNullOrEmpty(entity.coin)) {
                        viewHolder.setVisible(R.id.coin, true);
                        viewHolder.setText(R.id.coin_note, entity.coin);
                    } else {
                        viewHolder.setVisible(R.id.coin, false);
                    }
                    if (!Strings.isNullOrEmpty(entity.money)) {
                        viewHolder.setVisible(R.id.money, true);
                        viewHolder.setText(R.id.money_note, entity.money);
                    } else {
                        viewHolder.setVisible(R.id.money, false);
                    }

                    // Tiles and the hot icon are bound by entity.type, whose values are the same
                    // source strings bindGameIcons routes on.
                    if ("xianwan".equals(entity.type)) {
                        viewHolder.setVisible(R.id.fire, entity.hot);
                        bindGameIcons("xianwan", xianwanQuickEarnList, viewHolder, entity);
                    } else if ("duoyu".equals(entity.type)) {
                        viewHolder.setVisible(R.id.fire, entity.hot);
                        bindGameIcons("duoyu", duoyouQuickEarnList, viewHolder, entity);
                    } else if ("yuwan".equals(entity.type)) {
                        viewHolder.setVisible(R.id.fire, entity.hot);
                        bindGameIcons("yuwan", yuwanQuickEarnList, viewHolder, entity);
                    }
                    break;
                case 1:
                    // With an empty attendsList the header row's inner list is left unbound.
                    if (attendsList != null && attendsList.size() > 0) {
                        atendsRecyclerView = (RecyclerView) viewHolder.getViewOrNull(R.id.recyclerView);
                        // A new adapter is built on every bind of the header row; the click
                        // handler reads the item from the adapter it was attached to.
                        atendsAdapter = new AtendsQuickAdapter();
                        atendsRecyclerView.setAdapter(atendsAdapter);
                        atendsAdapter.setNewData(attendsList);
                        // Joined-ad clicks need the same login check as task rows, posting
                        // SessionOptions when it fails.
                        atendsAdapter.setOnItemClickListener((adapter, view, position) -> {
                            if (AppServer.hasBaseLogged() && !Strings.isNullOrEmpty(AppServer.getUid())) {
                                if (checkStoragePermission())
                                    return;
                                AttendItem item = (AttendItem) adapter.getItemOrNull(position);
                                if (item != null) {
                                    // A joined ad opens its detail page directly with no list page
                                    // first; this handler matches the source "duoyou", while task
                                    // rows and tiles use "duoyu".
                                    if ("xianwan".equals(item.source))
                                        openXianwanPage(item.adId);
                                    else if ("yuwan".equals(item.source))
                                        openYuwanPage(item.adId);
                                    else if ("duoyou".equals(item.source))
                                        openDuoyouAd(item.adId);
                                }
                            } else {
                                EventBus.getDefault().post(new SessionOptions());
                            }
                        });
                    }
                    break;
            }
        }
    }
}

/*
 * Loads a VIP profile payload from the backend and shows it as a header (title, buy button, three
 * subtitles) above a grouped list of menu or FAQ rows. refresh() fetches the data, stores it in
 * data, refills the shared stories list in place, computes each row's group position and notifies
 * the adapter. Taps on the buy button go through onClick, and taps on rows are sent by their
 * action string to an activity, a dialog, the WeChat open SDK or an EventBus event. The binding
 * exists only between onCreateView and onDestroyView, so the async callback checks it before
 * touching views.
 */
package com.obbevel.mygold.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.orhanobut.logger.Logger;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.EditProfileActivity;
import com.obbevel.mygold.HelpActivity;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.databinding.ItemVipProfileHeaderBinding;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.text.StyledTextBuilder;
import app.text.TextStyle;
import app.event.LoginState;
import app.event.SessionOptions;
import app.event.ValueHolder;
import app.util2.ApiCallback;
import app.util2.DialogHelper;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ScreenUtils;
import app.util2.ToastUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class MyProfileVipFragment extends BaseFragment implements Refreshable, ViewClickable {
    private MyAdapter adapter;
    /**
     * Last successful response, or null until one arrives; onClick and updateHeaderViews both read
     * it.
     */
    private UsersServiceBackend.LoginResponse data;
    private ItemVipProfileHeaderBinding binding;
    /**
     * This same list instance is handed to the adapter, so refresh must clear and refill it rather
     * than replace it.
     */
    List<UsersServiceBackend.Faq> stories = new ArrayList<>();

    private void requestLogin() {
        // Asks other EventBus subscribers to start a login; this fragment handles only the result,
        // in onLogin.
        EventBus.getDefault().post(new SessionOptions(false,"1"));
    }

    // 根据相邻项的groupNum为每个FAQ设置itemViewType: 0单独, 1组首, 2组中, 3组尾
    private void computeItemViewTypes() {
        List<UsersServiceBackend.Faq> faqs = stories;
        // Nothing to mark when the list is empty.
        if (faqs == null || 0 == faqs.size()) {
            return;
        }
        int size = faqs.size();
        // 特例
        if (size == 1) {
            faqs.get(0).itemViewType = 0;
        } else {
            for (int i = 0; i < size; i++) {
                UsersServiceBackend.Faq cur = faqs.get(i);
                int curNum = cur.groupNum;
                // -1 marks a missing neighbour, so the first item is handled by the preNum branch
                // and the last by the nextNum branch. Example: groupNums [1,1,1,2,3,3] give types
                // [1,2,3,0,1,3].
                int preNum = -1, nextNum = -1;
                if (i - 1 >= 0) {
                    UsersServiceBackend.Faq pre = faqs.get(i - 1);
                    preNum = pre.groupNum;
                }
                if (i + 1 < size) {
                    UsersServiceBackend.Faq next = faqs.get(i + 1);
                    nextNum = next.groupNum;
                }
                // First item: it starts a group only if the next item shares its number.
                if (preNum == -1) {
                    if (curNum != nextNum) {
                        cur.itemViewType = 0;
                        continue;
                    }
                    cur.itemViewType = 1;
                    continue;
                }
                // Last item: it closes a group only if the previous item shares its number.
                if (nextNum == -1) {
                    if (curNum != preNum) {
                        cur.itemViewType = 0;
                        continue;
                    }
                    cur.itemViewType = 3;
                    continue;
                }
                // The remaining checks cover all four equal or unequal combinations of a middle
                // item with its two neighbours.
                if (curNum == preNum && curNum == nextNum) {
                    // 如果当前项跟前一项相同并且跟后一项也相同
                    cur.itemViewType = 2;
                    continue;
                }
                if (curNum != preNum && curNum != nextNum) {
                    // 如果当前项跟前一项不同并且跟后一项也不同
                    cur.itemViewType = 0;
                    continue;
                }
                if (curNum == preNum && curNum != nextNum) {
                    cur.itemViewType = 3;
                    continue;
                }
                if (curNum != preNum && curNum == nextNum) {
                    cur.itemViewType = 1;
                }
            }
        }
    }

    private void updateHeaderViews() {
        // Nothing to show before the first successful fetch.
        if (data == null) {
            return;
        }
        binding.tvTitle.setText(data.title);
        // VIP users get no buy button; for others the button text comes from the response.
        if (data.isVip) {
            binding.groupBt.setVisibility(View.GONE);
        } else {
            binding.groupBt.setVisibility(View.VISIBLE);
            binding.tvSelectedPrice.setText(data.button);
        }
    }

    public void onRefresh() {
        refresh();
    }

    @Override
    public void onClick(View view) {
        if(view==binding.tvBtBg){
            report("btBuy","click",null);
            // Falls back to "select" when no data has loaded or the server gave no action; the
            // params are then null.
            String action = "select";
            if (data != null && !TextUtils.isEmpty(data.action)) {
                action = data.action;
            }
            EventBus.getDefault().post(new ValueHolder(action, data != null ? data.param0 : null, data != null ? data.param1 : null));
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ItemVipProfileHeaderBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a network reply arriving after the view is gone skips UI work, as
        // checked in refresh.
        binding = null;
    }

    @Override
    public void onLogin(LoginState loginState) {
        super.onLogin(loginState);
        // Re-fetches because the profile content depends on the login state.
        refresh();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.fitStatusBar(binding.viewStatusBar);
        adapter = new MyAdapter(stories);
        FrameLayout frameLayout = new FrameLayout(getContext());
        // A 30dp white spacer added as a list footer, leaving room below the last row.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 30.0F));
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        adapter.addFooterView(frameLayout);
        binding.rcvMy.setAdapter(adapter);
        // Routes taps on the buy button to this fragment's onClick.
        viewClick(binding.tvBtBg);
        // Row taps are reported only for the cl_content child view of each row.
        adapter.addChildClickViewIds(R.id.cl_content);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                UsersServiceBackend.Faq item = (UsersServiceBackend.Faq) adapter.getItem(position);
                if (item.action.equals("account")) {
                    // Profile editing requires a base login; otherwise a login request is posted
                    // instead.
                    if (AppServer.hasBaseLogged()) {
                        // 个人资料
                        Intent intent = new Intent(getContext(), EditProfileActivity.class);
                        startActivity(intent);
                    } else {
                        requestLogin();
                    }
                } else if (item.action.equals("webx5")) {
                    // webx5
                    Intent intent = new Intent(getContext(), WebviewActivityPlus.class);
                    intent.putExtra("title", item.question);
                    intent.putExtra("url", item.param0);
                    startActivity(intent);
                } else if (item.action.equals("web")) {
                    Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
                    intent.putExtra("title", item.question);
                    intent.putExtra("url", item.param0);
                    startActivity(intent);
                } else if (item.action.equals("contact")) {
                    // 如何联系客服, 弹消息提示窗
                    StyledTextBuilder title = StyledTextBuilder.newBuilder().text("提示").style(TextStyle.BOLD).build();
                    StyledTextBuilder confirm = StyledTextBuilder.newBuilder().text("确定").color(R.color.color_0848F0).build();
                    // The row's answer text becomes the dialog body, with only a confirm button.
                    DialogHelper.showOnlyConfirmDialog(getContext(), title, item.answer, confirm);
                } else if (item.action.equals("setting")) {
                    // 设置, 打开HelpActivity
                    Intent intent = new Intent(getContext(), HelpActivity.class);
                    startActivity(intent);
                } else if (item.action.equals("message")) {
                    // 消息, 消息Activity
                    Intent intent = new Intent(getContext(), MessageActivity.class);
                    startActivity(intent);
                } else if (item.action.equals("online")) {
                    // 在线客服
                    IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
                    // Customer service chat is sent only when the installed client reports at
                    // least this API level; otherwise the user is asked to update.
                    if (api.getWXAppSupportAPI() >= 671090490) {
                        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                        // For online rows, param1 carries the corp id and param0 the chat URL.
                        req.corpId = item.param1;
                        req.url = item.param0;
                        api.sendReq(req);
                    } else {
                        ToastUtils.show(getContext(), "请更新微信版本");
                    }
                } else {
                    // 其他动作通过事件分发
                    EventBus.getDefault().post(new ValueHolder(item.action, item.param0,item.param1));
                }
            }
        });
        // The first fetch starts only after the adapter exists, since the callback notifies it.
        refresh();
    }

    @Override
    public void refresh() {
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getUserInfoVip().enqueue(new ApiCallback<UsersServiceBackend.LoginResponse>(getActivity()) {
            @Override
            public void onResponse(Call<UsersServiceBackend.LoginResponse> call, Response<UsersServiceBackend.LoginResponse> response) {
                // A failed HTTP status is only logged; the header and list keep their previous
                // content.
                if (!response.isSuccessful()) {
                    Logger.e("UsersServiceBackend getData failed1,%s", response.message());
                    return;
                }
                // The view may have been destroyed while the request was in flight.
                if (binding == null) return;
                data = response.body();
                if (data != null) {
                    // 更新头部UI
                    updateHeaderViews();
                    stories.clear();
                    for (UsersServiceBackend.Faq item : data.list) {
                        // Unknown icon keys and "policy" keep the default about icon.
                        int iconId = R.mipmap.icon_about;
                        switch (item.icon) {
                            case "setting":
                                iconId = R.mipmap.icon_setting;
                                break;
                            case "help":
                                iconId = R.mipmap.icon_help_2;
                                break;
                            case "share":
                                iconId = R.mipmap.icon_share;
                                break;
                            case "account":
                                iconId = R.mipmap.icon_my_head;
                                break;
                            case "message":
                                iconId = R.mipmap.icon_message;
                                break;
                            case "policy":
                                break;
                        }
                        item.iconId = iconId;
                    }
                    // Types are computed after the list is refilled and before the adapter is
                    // notified, so each row binds with its final group position.
                    stories.addAll(data.list);
                    // 根据分组计算每项的显示类型
                    computeItemViewTypes();
                    adapter.notifyDataSetChanged();
                    String s1="免除剧集广告";
                    String s2="更新快人一步";
                    String s3="特权VIP短剧";

                    // Server subtitles replace the defaults only when exactly three are given; any
                    // other count keeps all three defaults.
                    if(data.subTitleList!=null&&data.subTitleList.size()==3){
                        ArrayList<String> subTitleList = data.subTitleList;
                         s1 = subTitleList.get(0);
                         s2 = subTitleList.get(1);
                         s3 = subTitleList.get(2);
                    }
                    binding.tvSubtitle1.setText(s1);
                    binding.tvSubtitle2.setText(s2);
                    binding.tvSubtitle3.setText(s3);
                }
            }

            @Override
            public void onFailure(Call<UsersServiceBackend.LoginResponse> call, Throwable t) {
                // Network errors are only logged; the UI is left unchanged.
                Logger.e("UsersServiceBackend getData failed2,%s", t.getMessage());
            }
        });
    }

    @Override
    public void viewClick(View... views) {
        // ViewClickHelper.bind receives this fragment along with the views, so clicks on them are
        // sent to its onClick.
        ViewClickHelper.bind(this, views);
    }
}

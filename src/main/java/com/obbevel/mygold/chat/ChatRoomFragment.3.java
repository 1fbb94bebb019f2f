package com.obbevel.mygold.chat;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.ad.NativeFeedAdLoader;
import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ToastUtils;
import com.google.gson.Gson;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.Notification;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;
import retrofit2.Call;
import retrofit2.Response;

public class ChatRoomFragment extends BaseFragment implements  NativeFeedAdLoader.LoaderListener,Refreshable {

    public View rootView;
    public String roomId;
    public String roomType;

    public View emptyView;
    public View emptyView3;
    public TextView titleText;
    public TextView referenceText;

    public RecyclerView messageList, messageList2;
    public QuickAdapter messageAdapter;
    public ToolsQuickAdapter toolsAdapter;

    public LinearLayoutManager layoutManager;
    public NativeFeedAdLoader feedAdLoader;

    public List<ChatsServiceBackend.Message> messages = new LinkedList<>();
    public boolean isLoadingHistory;

    /**
     * The field is static, so its value is shared by every instance of this fragment.
     */
    public static boolean initialized;
    public boolean isAtBottom = true; // 记录是否处于底部
    public boolean autoScroll = true; // 自动滚动
    public View autoScrollHint;

    public String defaultShareText;

    public View headerView, footerView;

    /**
     * Keys are Integer ids. A duplicate id replaces the earlier message.
     */
    public Map<Integer, ChatsServiceBackend.Message> messageById = new HashMap<>();

    public ChatsServiceBackend.GetInfoRes roomInfo;

    public boolean adStopped;
    public Notification adHelper2;

    @Override
    public void onAdCached(NativeFeedAdLoader loader) {
        // Views and the adapter must not be touched once the hosting activity is going away.
        if (isActivityDestroyed() || isActivityFinishing()) {
            return;
        }
        Logger.d("feedAdEvent onAdLoaded");
        if (layoutManager == null) {
            return;
        }
        // Callbacks from any loader other than the current feedAdLoader are ignored, so a replaced
        // loader cannot refresh this list.
        if (loader != feedAdLoader) {
            return;
        }

        // 获取当前可见的第一个和最后一个 item 的 position
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        // The layout manager reports -1 when nothing is laid out, and the loop below would then
        // run over invalid positions.
        if (firstVisiblePosition < 0 || lastVisiblePosition < 0) {
            return;
        }
        int count = 0;
        for (int i = lastVisiblePosition; i >= firstVisiblePosition; i--) { // 遍历可见 item
            // The counter is incremented before it is compared, so the loop breaks on its 20th
            // pass and at most 19 visible positions are examined, starting from the bottom of the
            // screen.
            if (++count >= 20) { // 只通知有限条
                break;
            }
            ChatsServiceBackend.Content item = (ChatsServiceBackend.Message) messageAdapter.getItemOrNull(i);
            if (item == null) {
                continue;
            }
            if (!"ad".equals(item.type)) {
                continue;
            }

            ViewGroup adView = (ViewGroup) messageAdapter.getViewByPosition(i, R.id.ad_container);
            // Only placeholders whose container is still empty are rebound. A slot that already
            // holds an ad view is left alone, so it is not redrawn on every cache event.
            if (adView != null && adView.getChildCount() == 0) {
                // 如果找到一个未填充的可见广告占位符,通知刷新
                messageAdapter.notifyItemChanged(i);
                Logger.d("feedAdEvent notifyItemChanged " + i);
                // The rebind can change the height of the bottom row. The scroll waits 100 ms so
                // it runs after that layout pass and only when the user has not turned auto-scroll
                // off.
                if (autoScroll && i == lastVisiblePosition) {
                    // 延迟滚动到底部
                    messageList2.postDelayed(()->{
                        scrollToBottomIfNeeded();
                    }, 100L);
                }
            }
        }
    }

    public final void release() {
        // The flag is set before the helper is released. Because the field is then cleared, a
        // second call is a no-op.
        adStopped = true;
        if (adHelper2 != null) {
            adHelper2.dismiss();
            adHelper2 = null;
        }
    }


    public final void refreshAutoScroll(ChatMessage chatMessage) {
        if (autoScroll) {
            isAtBottom = true;
        } else {
            isAtBottom = false;
        }
        loadMessages();
    }


    public final void submitReport() {
        RadioGroup radioGroup = rootView.findViewById(R.id.radios);
        // When no button is checked the id is -1 and the lookup returns null, which produces the
        // prompt below.
        int checkedId = radioGroup.getCheckedRadioButtonId();
        RadioButton checkedRadioButton = radioGroup.findViewById(checkedId);
        if (checkedRadioButton == null) {
            ToastUtils.show(getActivity(), "请选择投诉内容的类型");
            return;
        }

        ChatsServiceBackend.SendReportReq req = new ChatsServiceBackend.SendReportReq();
        EditText editText = rootView.findViewById(R.id.report_text_input);
        req.roomId = roomId;
        req.roomType = roomType;
        req.desc = editText.getText().toString();
        // The report category sent is the visible label of the chosen button, not its id.
        req.type = checkedRadioButton.getText().toString();
        // The whole messageById map goes with the report.
        req.messages = messageById;

        NetworkConfig.getApiRetrofit()
                .create(ChatsServiceBackend.class)
                .sendTipOff(req).enqueue(new ApiCallback<Void>(getActivity()) {
                    @Override
                    public void a(Call<Void> call, Throwable t) {
                        ToastUtils.show(ChatRoomFragment.this.getActivity(), "网络异常请稍后再试");
                    }

                    @Override
                    public void b(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            // Form state is cleared only after a successful response. On failure
                            // the user's input stays so it can be resent.
                            ChatRoomFragment.clearState(ChatRoomFragment.this);
                            ToastUtils.show(ChatRoomFragment.this.getActivity(), "我们已收到你的投诉，感谢你的支持");
                        } else {
                            ToastUtils.show(ChatRoomFragment.this.getActivity(), "网络异常请稍后再试");
                        }
                    }
                });
    }

    public final void signIn(ChatsServiceBackend.Message message, ChatsServiceBackend.GetSignInInfoRes fromJson) {
        ChatsServiceBackend.SignInReq req = new ChatsServiceBackend.SignInReq();
        req.roomId = roomId;
        req.roomType = roomType;
        req.key = message.param0;
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).singIn(req)
                .enqueue(new ApiCallback<ChatsServiceBackend.SignInRes>(getActivity()) {
                    @Override
                    public void a(Call<ChatsServiceBackend.SignInRes> call, Throwable t) {
                        ToastUtils.show(ChatRoomFragment.this.getActivity(), "网络异常，请稍后再试");
                    }

                    @Override
                    public void b(Call<ChatsServiceBackend.SignInRes> call, Response<ChatsServiceBackend.SignInRes> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // An error value of 0 means success and is stored as read state 1. Any
                            // other value is stored as the read state itself.
                            if (response.body().error == 0) {
                                ChatRoomFragment.saveReadState(message, 1);
                                // Only this branch offers the reminder button. Its handler parses
                                // fromJson.calendar into calendarInfo before updateLoading runs.
                                if (!Strings.isNullOrEmpty(fromJson.calendar)) {
                                    MessageDialog.show(
                                                    (AppCompatActivity) ChatRoomFragment.this.getActivity(),
                                                    "签到成功", "获得" + response.body().amount + "活跃度",
                                                    "明天提醒我", "关闭")
                                            .setOnOkButtonClickListener((dialog, v) -> {
                                                calendarInfo = new Gson().fromJson(fromJson.calendar, CalendarInfo.class);
                                                ChatRoomFragment.updateLoading(ChatRoomFragment.this, true);
                                                return false;
                                            })
                                            .setOnCancelButtonClickListener((dialog, v) -> {
                                                return false;
                                            }).setMessageTextInfo(new TextInfo()
                                                    .setBold(false)
                                                    .setFontSize(Gravity.CENTER)
                                                    .setFontColor(ChatRoomFragment.this.getResources().getColor(R.color.main_color)))
                                            .setButtonPositiveTextInfo(new TextInfo().setBold(false)
                                                    .setFontColor(ChatRoomFragment.this.getResources().getColor(R.color.main_color)))
                                            .setButtonTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)));
                                } else {
                                    MessageDialog.show(
                                                    (AppCompatActivity) ChatRoomFragment.this.getActivity(),
                                                    "签到成功", "获得" + response.body().amount + "活跃度",
                                                    "关闭")
                                            .setOnOkButtonClickListener((dialog, v) -> {
                                                return false;
                                            })
                                            .setMessageTextInfo(new TextInfo()
                                                    .setBold(false)
                                                    .setFontSize(Gravity.CENTER)
                                                    .setFontColor(ChatRoomFragment.this.getResources().getColor(R.color.main_color)))
                                            .setButtonPositiveTextInfo(new TextInfo().setBold(false)
                                                    .setFontColor(Color.rgb(128, 128, 128)));
                                }
                            } else {
                                ChatRoomFragment.saveReadState(message, response.body().error);
                                if (!Strings.isNullOrEmpty(response.body().message)) {
                                    ToastUtils.show(ChatRoomFragment.this.getActivity(), response.body().message);
                                }

                            }
                            // This runs in both outcomes so the message row redraws with its newly
                            // saved state.
                            ChatRoomFragment.getMessageAdapter(ChatRoomFragment.this).notifyDataSetChanged();
                        } else {
                            ToastUtils.show(ChatRoomFragment.this.getActivity(), "网络异常，请稍后再试");
                        }
                    }
                });
    }

    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (autoScroll) {
            Logger.d("autoScroll on");
        } else {
            // The hint is shown when auto-scroll is switched off, but turning it back on here does
            // not hide it.
            autoScrollHint.setVisibility(View.VISIBLE);
            Logger.d("autoScroll off");
        }
    }

    public CalendarInfo calendarInfo = null;


    public final void close() {
        // Without a listener, closing does nothing.
        if (closeListener != null) {
            closeListener.onClose(this);
        }
    }

    /**
     * This is the Gson target for the sign-in calendar JSON, so field names must match its keys.
     */
    public static class CalendarInfo {
        public int start;
        public int end;
        public String rule;
        public String title;
        public String desc;
        public String local;
        public String type;
    }

}

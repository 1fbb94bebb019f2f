/*
 * Shows a withdrawal screen: it loads the user's balance and a list of withdrawal options from the
 * server, lets the user pick one in a two-column grid, and submits a withdrawal for the picked
 * option. loadData fills the labels and the adapter, then selects the first option. Selecting an
 * option stores its index, redraws the grid so only that cell is marked, and enables the button
 * from the option's enable flag. Pressing the button may first show a confirmation dialog, then a
 * worker thread obtains a SecurityDevice session, and back on the UI thread submitWithdraw sends
 * the session id with the option's rmb amount. The button stays disabled while the request is in
 * flight, and it is re-enabled when the withdraw request fails or returns a nonzero error.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;

import java.util.List;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import retrofit2.Call;
import retrofit2.Response;

import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;

public class ChatDoWithdrawV2Activity extends BaseActivity {
    public View withdrawButton;
    public TextView messageView;
    public RecyclerView inputBox;
    /**
     * Stays null until loadData gets a successful response, so the click handlers check it before
     * reading any text from it.
     */
    public ChatsServiceBackend.GetMoneyInfoRes moneyInfo;
    public QuickAdapter optionAdapter;
    /**
     * -1 means nothing is selected, and requestSecuritySession does nothing while it is negative;
     * loadData sets it to 0 once options arrive.
     */
    public int selectedIndex = -1;


    /**
     * First step of a submission: it checks that the selected position maps to an item, then
     * disables the button before the thread starts, so further taps cannot start a second request.
     */
    public final void requestSecuritySession() {
        if (selectedIndex < 0) {
            return;
        }
        final ChatsServiceBackend.WithdrawConfigItem item = optionAdapter.getItem(selectedIndex);
        if (item == null) {
            return;
        }
        withdrawButton.setEnabled(false);
        // The session is obtained on a worker thread, and the result is passed back through
        // runOnUiThread because submitWithdraw touches views.
        new Thread() {
            public void run() {

                SecuritySession session = SecurityDevice.getInstance().getSession();
                // any code other than 10000 means no session was obtained
                if (10000 != session.code) {
                    // A failed session is only reported here; no request is sent.
                    report("getSessionFailed", "SecurityDevice", ImmutableMap.of("code", Integer.toString(session.code)));
                    return;
                }
                report("getSessionOk", "SecurityDevice", ImmutableMap.of("session", Strings.nullToEmpty(session.session)));
                // Posting is skipped once the screen is finishing or destroyed, so no withdraw
                // request starts after the user has left.
                if (!isDestroyed() && !isFinishing()) {
                    runOnUiThread(() -> handleSession(session));
                }
            }

            private void handleSession(final SecuritySession session) {
                onSecuritySessionReady(ChatDoWithdrawV2Activity.this, session.session);
            }
        }.start();
    }

    /**
     * Uses getItemOrNull, so an index that no longer maps to an option ends the call quietly. The
     * amount comes from the option's rmb field and the device token is the session id.
     */
    public final void submitWithdraw(String sessionId) {
        ChatsServiceBackend.WithdrawConfigItem item = optionAdapter.getItemOrNull(selectedIndex);
        if (item == null) {
            return;
        }
        ChatsServiceBackend.WithdrawReq req = new ChatsServiceBackend.WithdrawReq();
        req.amount = item.rmb;
        req.deviceToken = sessionId;
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).withdrawV2(req).enqueue(new ApiCallback<ChatsServiceBackend.WithdrawRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.WithdrawRes> call, Throwable t) {
                withdrawButton.setEnabled(true);
                ToastUtils.show(ChatDoWithdrawV2Activity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.WithdrawRes> call, Response<ChatsServiceBackend.WithdrawRes> response) {
                // Both an HTTP success and a parsed body are required; only then is the body's
                // error code read, where 0 means the withdrawal was accepted.
                if (response.body() != null && response.isSuccessful()) {
                    if (response.body().error == 0) {
                        // On success the button stays disabled, and confirming the dialog closes
                        // the screen.
                        MessageDialog.show(ChatDoWithdrawV2Activity.this, "提现成功", response.body().message, "确定").setOnOkButtonClickListener((dialogBuilder, view) -> {
                            finish();
                            return false;
                        }).setMessageTextInfo(new TextInfo().setBold(false).setFontSize(Gravity.CENTER).setFontColor(getResources().getColor(R.color.main_color)));
                    } else {
                        // A nonzero error re-enables the button so the user can retry, and shows
                        // the server message with null mapped to empty text.
                        withdrawButton.setEnabled(true);
                        MessageDialog.show(ChatDoWithdrawV2Activity.this, "提现失败", Strings.nullToEmpty(response.body().message), "确定").setOnOkButtonClickListener((dialogBuilder, view) -> {
                            return false;
                        }).setMessageTextInfo(new TextInfo().setBold(false).setFontSize(Gravity.CENTER).setFontColor(getResources().getColor(R.color.main_color)));
                    }
                } else {
                    withdrawButton.setEnabled(true);
                    ToastUtils.show(ChatDoWithdrawV2Activity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * The index is stored before the lookup, so for a position with no item the field still
     * changes but the button and message keep their previous state.
     */
    public final void selectOption(int position) {
        selectedIndex = position;
        final ChatsServiceBackend.WithdrawConfigItem item = optionAdapter.getItemOrNull(position);
        if (item == null) {
            return;
        }
        // A full rebind is needed because convert compares every holder's position with
        // selectedIndex; the previously selected cell must be redrawn too, or it would keep its
        // selected look.
        optionAdapter.notifyDataSetChanged();
        withdrawButton.setEnabled(item.enable);
        messageView.setText(Strings.nullToEmpty(item.note));
    }

    /**
     * Binds each option to a grid cell: amount text, an optional description, at most one of three
     * flag badges, and the selected state.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.WithdrawConfigItem, BaseViewHolder> {
        public QuickAdapter(List<ChatsServiceBackend.WithdrawConfigItem> data) {
            super(R.layout.item_money_withdraw_option, data);
        }

        @Override
        public void convert(BaseViewHolder holder, ChatsServiceBackend.WithdrawConfigItem quickResponse) {
            holder.setText(R.id.tv_withdraw_option_money, quickResponse.rmbText);
            // The description view is hidden when the title is null or empty.
            holder.setGone(R.id.tv_withdraw_option_desc, Strings.isNullOrEmpty(quickResponse.title));
            holder.setText(R.id.tv_withdraw_option_desc, quickResponse.title);
            // flag values 1, 2 and 3 map to flag1, flag2 and flag3; the pre-increment makes the
            // first comparison against 1. For example, flag 2 with non-empty flagText shows that
            // text on flag2 and hides flag1 and flag3, while flag 0 or any value above 3 hides all
            // three.
            int position = 0;
            int[] flagIds = new int[]{R.id.flag1, R.id.flag2, R.id.flag3};
            for (int flagId : flagIds) {
                if (quickResponse.flag == ++position && !Strings.isNullOrEmpty(quickResponse.flagText)) {
                    holder.setText(flagId, quickResponse.flagText);
                    holder.setVisible(flagId, true);
                } else {
                    holder.setVisible(flagId, false);
                }
            }
            // The cell's selected state follows the activity's current index, which selectOption
            // updates before it triggers the rebind.
            if (getSelectedIndex(ChatDoWithdrawV2Activity.this) == holder.getAdapterPosition()) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        useTransparentStatus = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_withdraw_v2);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Prefers the explain_url from the app config, opened in a web view; otherwise it falls
        // back to moreNote rendered as HTML in a dialog, which needs loadData to have succeeded.
        findViewById(R.id.note_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("help", "ButtonClick", null);
                if (!Strings.isNullOrEmpty(AppServer.getConfig(ChatDoWithdrawV2Activity.this).explain_url)) {
                    Intent intent = new Intent(ChatDoWithdrawV2Activity.this, WebviewActivityPlus.class);
                    intent.putExtra("url", AppServer.getConfig(ChatDoWithdrawV2Activity.this).explain_url);
                    startActivity(intent);
                } else {
                    if (moneyInfo != null && !Strings.isNullOrEmpty(moneyInfo.moreNote)) {
                        MessageDialog.show(ChatDoWithdrawV2Activity.this, "提示", Html.fromHtml(moneyInfo.moreNote)).setMessageTextInfo(new TextInfo().setFontSize(Gravity.CENTER).setGravity(3));
                    }
                }
            }
        });

        withdrawButton = findViewById(R.id.button);
        // Disabled until an option whose enable flag is true has been selected.
        withdrawButton.setEnabled(false);
        messageView = findViewById(R.id.message);
        inputBox = findViewById(R.id.input_box);
        // Starts without data; loadData supplies the list through setNewData.
        optionAdapter = new QuickAdapter(null);
        inputBox.setLayoutManager(new GridLayoutManager(this, 2));
        inputBox.setAdapter(optionAdapter);
        // A tap on a cell goes through the same selection path that loadData uses for the first
        // option.
        optionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                setSelectedIndex(ChatDoWithdrawV2Activity.this, position);
            }
        });
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog appears only when the server supplied reAskTitle; OK
                // continues to startWithdraw, while cancel only reports the event and leaves the
                // button enabled.
                if (moneyInfo != null && !Strings.isNullOrEmpty(moneyInfo.reAskTitle)) {
                    MessageDialog.show(ChatDoWithdrawV2Activity.this, "提醒", moneyInfo.reAskTitle, moneyInfo.reAskOk, moneyInfo.reAskCancel).setOnOkButtonClickListener((dialogBuilder, dialogView) -> {
                        report("onClose", "withdraw", null);
                        startWithdraw(ChatDoWithdrawV2Activity.this);
                        return false;
                    }).setOnCancelButtonClickListener((dialogBuilder, dialogView) -> {
                        report("onCancel", "withdraw", null);
                        return false;
                    }).setMessageTextInfo(new TextInfo().setBold(false).setFontSize(Gravity.CENTER)).setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)))
                            .setButtonTextInfo(new TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color)));
                } else {
                    startWithdraw(ChatDoWithdrawV2Activity.this);
                }
            }
        });
        // Called last, so the views and the adapter exist before the callback writes to them.
        loadData();
    }

    /**
     * Static forwarders used from the anonymous classes and lambdas; each one only calls the
     * matching instance method on the given activity.
     */
    public static void startWithdraw(ChatDoWithdrawV2Activity activity) {
        activity.requestSecuritySession();
    }

    public static int getSelectedIndex(ChatDoWithdrawV2Activity activity) {
        return activity.selectedIndex;
    }

    public static void onSecuritySessionReady(ChatDoWithdrawV2Activity activity, String sessionId) {
        activity.submitWithdraw(sessionId);
    }

    public static void setSelectedIndex(ChatDoWithdrawV2Activity activity, int selectedPosition) {
        activity.selectOption(selectedPosition);
    }

    /**
     * Fetches the balance, texts and withdrawal options. Any failure only shows a toast, and the
     * grid stays empty with the button disabled.
     */
    public final void loadData() {
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).geWithdrawInfoV2().enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyInfoRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Throwable t) {
                ToastUtils.show(ChatDoWithdrawV2Activity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Response<ChatsServiceBackend.GetMoneyInfoRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(ChatDoWithdrawV2Activity.this, "网络异常，请稍后再试");
                } else {
                    moneyInfo = response.body();
                    // The help view is shown only when there is extra note text to display.
                    if (!Strings.isNullOrEmpty(moneyInfo.moreNote)) {
                        findViewById(R.id.help).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.help).setVisibility(View.GONE);
                    }
                    ((TextView) findViewById(R.id.money)).setText(Strings.nullToEmpty(moneyInfo.money));
                    ((TextView) findViewById(R.id.note)).setText(Strings.nullToEmpty(moneyInfo.note));
                    ((TextView) findViewById(R.id.name)).setText(Strings.nullToEmpty(moneyInfo.name));
                    // The option list is replaced first, then position 0 is selected so the first
                    // option's note and enable flag take effect. If the list is empty, the lookup
                    // in selectOption finds nothing and the views keep their state.
                    optionAdapter.setNewData(moneyInfo.items);
                    setSelectedIndex(ChatDoWithdrawV2Activity.this, 0);
                }
            }
        });
    }
}

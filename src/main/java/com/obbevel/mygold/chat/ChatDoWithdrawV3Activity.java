/*
 * A withdrawal screen that loads the user's balance and a list of withdrawal options from the
 * backend, then shows each option as a timeline row through QuickAdapter. Tapping an enabled row's
 * button starts requestSecuritySession, which gets a device session on a worker thread and hands
 * its token back on the UI thread to submitWithdraw. submitWithdraw posts the request, shows a
 * result dialog and always calls loadData again, so the list reflects the new state. The shared
 * state is moneyInfo, the latest server response, and fingerShown, which limits the
 * pointing-finger hint to one row.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.tencent.mmkv.MMKV;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;

import java.util.List;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;

import ui.click.ClickCallback;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import retrofit2.Call;
import retrofit2.Response;

public class ChatDoWithdrawV3Activity extends BaseActivity {
    /**
     * List of withdrawal options, bound to adapter with a single footer row appended after the
     * options.
     */
    public RecyclerView optionsList;

    /**
     * Footer row whose text loadData fills from moreNote2; it must exist before loadData's
     * callback runs.
     */
    public View footerView;

    /**
     * Set once the finger hint has been started on a row, so later bindings in this activity
     * instance, including after a reload, never start it again.
     */
    public boolean fingerShown = false;

    public int selectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        useTransparentStatus = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_withdraw_v3);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        findViewById(R.id.orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChatDoWithdrawV3Activity.this, GoldLogActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.note_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("help", "ButtonClick", null);
                // A configured explain_url takes precedence; the moreNote dialog is only a
                // fallback, and nothing happens until loadData has stored a moneyInfo with a note.
                if (!Strings.isNullOrEmpty(AppServer.getConfig(ChatDoWithdrawV3Activity.this).explain_url)) {
                    Intent intent = new Intent(ChatDoWithdrawV3Activity.this, com.obbevel.mygold.WebviewActivityPlus.class);
                    intent.putExtra("url", AppServer.getConfig(ChatDoWithdrawV3Activity.this).explain_url);
                    startActivity(intent);
                } else {
                    if (moneyInfo != null && !Strings.isNullOrEmpty(moneyInfo.moreNote)) {
                        MessageDialog.show(ChatDoWithdrawV3Activity.this, "提示", Html.fromHtml(moneyInfo.moreNote)).setMessageTextInfo(new TextInfo().setFontSize(Gravity.CENTER).setGravity(3));
                    }
                }
            }
        });
        View bottom = findViewById(R.id.bottom);

        bottom.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(ChatDoWithdrawV3Activity.this, ChatDoWithdrawActivity.class);
                startActivity(intent);
            }
        });

        // The entry to the other withdraw screen is shown or hidden purely from the app config
        // read at creation time.
        if (AppServer.getConfig(this).hide_withdraw) {
            bottom.setVisibility(View.GONE);
        } else {
            bottom.setVisibility(View.VISIBLE);
        }
        messageView = this.findViewById(R.id.message);
        optionsList = this.findViewById(R.id.input_box);
        // Created with no data; rows appear only when loadData calls setNewData.
        adapter = new QuickAdapter(null);
        optionsList.setLayoutManager(new LinearLayoutManager(this));

        optionsList.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        // Inflated against optionsList without attaching, so it gets the list's layout params
        // while the adapter owns its placement as a footer.
        footerView = LayoutInflater.from(ChatDoWithdrawV3Activity.this).inflate(R.layout.list_item_withdraw_v3_bottom, optionsList, false);
        adapter.addFooterView(footerView);

        // Called after the footer is added, because the response handler writes into footerView.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public TextView messageView;
    public QuickAdapter adapter;

    /**
     * Last successful response from loadData; null until the first one arrives, and replaced on
     * every reload.
     */
    public ChatsServiceBackend.GetMoneyInfoRes moneyInfo;

    /**
     * Fetches the device session on a new thread and carries item through to submitWithdraw. Both
     * success and failure are reported; on failure nothing is submitted and the user sees no
     * message.
     */
    public final void requestSecuritySession(final ChatsServiceBackend.WithdrawConfigItem item) {
        Thread t = new Thread() {
            @Override
            public void run() {
                SecuritySession session = SecurityDevice.getInstance().getSession();

                // Only a code of exactly 10000 counts as success; any other code is reported and
                // stops the withdrawal here.
                if (10000 != session.code) {
                    report("getSessionFailed", "SecurityDevice", ImmutableMap.of("code", Integer.toString(session.code)));
                    return;
                } else {
                    report("getSessionOk", "SecurityDevice", ImmutableMap.of("session", Strings.nullToEmpty(session.session)));
                }

                // Skips the UI hand-off when the activity is already closing, so no request is
                // sent for a screen that is gone.
                if (isDestroyed() || isFinishing()) return;

                runOnUiThread(() -> {
                    deliverSession(item, session);
                });
            }

            private void deliverSession(ChatsServiceBackend.WithdrawConfigItem item, SecuritySession session) {
                submitWithdraw(item, session.session);
            }
        };
        t.start();
    }

    /**
     * Builds the request from the chosen option (its rmb amount and privilege) or, when item is
     * null, from the whole moneyInfo.amount. A null item with no loaded moneyInfo returns without
     * sending anything.
     */
    public final void submitWithdraw(ChatsServiceBackend.WithdrawConfigItem item, String token) {
        ChatsServiceBackend.WithdrawReq withdrawReq = new ChatsServiceBackend.WithdrawReq();
        withdrawReq.deviceToken = token;
        if (null == item) {
            if (null == moneyInfo) {
                return;
            }
            withdrawReq.amount = "" + moneyInfo.amount;
        } else {
            withdrawReq.amount = item.rmb;
            withdrawReq.privilege = item.privilege;
        }
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).withdrawV2(withdrawReq).enqueue(new ApiCallback<ChatsServiceBackend.WithdrawRes>(ChatDoWithdrawV3Activity.this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.WithdrawRes> call, Throwable t) {
                ToastUtils.show(ChatDoWithdrawV3Activity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.WithdrawRes> call, Response<ChatsServiceBackend.WithdrawRes> response) {
                // An HTTP error and an empty body are both treated as a network failure, and no
                // reload happens.
                if (null == response.body() || !response.isSuccessful()) {
                    ToastUtils.show(ChatDoWithdrawV3Activity.this, "网络异常，请稍后再试");
                } else {
                    // Reload runs before the error check, so the balance and options refresh after
                    // both a successful withdrawal and a rejected one.
                    loadData();
                    // An error value of 0 means success; any other value shows the server's
                    // explanation dialog instead.
                    if (response.body().error == 0) {
                        MessageDialog.show(ChatDoWithdrawV3Activity.this, "提现成功", response.body().message, "知道了").setOnOkButtonClickListener((dialog, v) -> false)
                                .setMessageTextInfo(new TextInfo().setBold(false).setFontSize(Gravity.CENTER).setFontColor(ChatDoWithdrawV3Activity.this.getResources().getColor(R.color.main_color)));
                    } else {
                        ChatsServiceBackend.WithdrawRes res = response.body();
                        // The server message is rendered as HTML. The button label falls back to
                        // the default text when the server gives none.
                        CharSequence msgFrom = null != res ? Html.fromHtml(Strings.nullToEmpty(res.message)) : "";
                        String text = null != res && !TextUtils.isEmpty(res.button) ? res.button : "知道了";
                        MessageDialog.show(ChatDoWithdrawV3Activity.this, "提现说明", msgFrom, text).setOnOkButtonClickListener((dialog, v) -> {
                            // Pressing the button opens the help page only when the response
                            // carries a url; otherwise it just closes the dialog.
                            if (null != res && !TextUtils.isEmpty(res.url)) {
                                Intent intent = new Intent(ChatDoWithdrawV3Activity.this, WebviewActivityPlus.class);
                                intent.putExtra("url", res.url);
                                intent.putExtra("title", "帮助与反馈");
                                startActivity(intent);
                            }
                            return false;
                        }).setMessageTextInfo(new TextInfo().setBold(false).setFontSize(Gravity.CENTER).setFontColor(ChatDoWithdrawV3Activity.this.getResources().getColor(R.color.textNormal)));

                    }
                }
            }
        });
    }

    public final void loadData() {
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).geWithdrawInfoV3("").enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyInfoRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Throwable t) {
                ToastUtils.show(ChatDoWithdrawV3Activity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Response<ChatsServiceBackend.GetMoneyInfoRes> response) {
                // On success the stored moneyInfo and all header and footer views are refreshed
                // from the same response before the list is replaced.
                if (response.isSuccessful() && null != response.body()) {
                    moneyInfo = response.body();
                    // The help marker tracks whether a moreNote exists, matching the fallback
                    // dialog in the note_box handler.
                    if (!Strings.isNullOrEmpty(moneyInfo.moreNote)) {
                        findViewById(R.id.help).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.help).setVisibility(View.GONE);
                    }
                    if (!Strings.isNullOrEmpty(moneyInfo.button)) {
                        ((TextView) findViewById(R.id.button)).setText(moneyInfo.button);
                    }
                    TextView tv = (TextView) footerView.findViewById(R.id.text);
                    // An empty moreNote2 leaves the footer's previous text in place rather than
                    // clearing it.
                    if (!Strings.isNullOrEmpty(moneyInfo.moreNote2)) {
                        tv.setText(Html.fromHtml(moneyInfo.moreNote2));
                    }

                    ((TextView) findViewById(R.id.money)).setText(Strings.nullToEmpty(moneyInfo.money));
                    ((TextView) findViewById(R.id.note)).setText(Strings.nullToEmpty(moneyInfo.note));

                    // Replacing the data rebinds every row through convert, which resets per-row
                    // visibility.
                    adapter.setNewData(moneyInfo.items);
                } else {
                    ToastUtils.show(ChatDoWithdrawV3Activity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds one withdrawal option per row. The row's flag value chooses between a clickable
     * button, a progress bar with a tip, and a disabled button, and the row colours the timeline
     * connectors around it.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.WithdrawConfigItem, BaseViewHolder> {

        public QuickAdapter(List<ChatsServiceBackend.WithdrawConfigItem> data) {
            super(R.layout.item_money_withdraw_option_v3, data);
        }

        @Override
        public void convert(BaseViewHolder helper, final ChatsServiceBackend.WithdrawConfigItem item) {
            helper.setText(R.id.tv_withdraw_option_money, Html.fromHtml(item.rmbText));
            helper.setText(R.id.tv_withdraw_option_desc, Html.fromHtml(item.title));
            // The row layout must contain these views, because the results are used without null
            // checks.
            TextView button = helper.getViewOrNull(R.id.button);
            button.setEnabled(item.enable);

            LottieAnimationView finger = helper.getViewOrNull(R.id.withdraw_finger);
            {
                boolean shouldShowFinger = false;
                // The finger hint goes to the first enabled row bound while fingerShown is still
                // false, and only if the user has never tapped a withdraw button (the persisted
                // withdrawFinger2 flag).
                if (!item.enable) {
                } else if (fingerShown) {
                } else if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("withdrawFinger2", false)) {
                } else {
                    shouldShowFinger = true;
                    fingerShown = true;
                    finger.setVisibility(View.VISIBLE);
                    finger.playAnimation();
                }
                // Rows are recycled, so a row that should not show the hint has any running
                // animation stopped and hidden here.
                if (!shouldShowFinger) {
                    if (finger.getVisibility() == View.VISIBLE) {
                        finger.cancelAnimation();
                        finger.setVisibility(View.GONE);
                    }
                }
            }


            if (item.enable) {
                button.setTypeface(null, Typeface.BOLD);
            } else {
                button.setTypeface(null, Typeface.NORMAL);
            }
            button.setText(item.flagText);
            button.setOnClickListener(new ClickCallback() {
                @Override
                public void onClicked(View v) {
                    // Persists the tap so the hint stays off in later sessions, then hides it on
                    // this row before starting the withdrawal.
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("withdrawFinger2", true).commit();
                    if (finger.getVisibility() == View.VISIBLE) {
                        finger.setVisibility(View.GONE);
                        finger.cancelAnimation();
                    }
                    requestSecuritySession(item);
                }
            });

            // The first row has no connector above it.
            if (helper.getPosition() == 0) {
                helper.setVisible(R.id.line_top, false);
            } else {
                helper.setVisible(R.id.line_top, true);
            }
            // the footer row follows the last option
            if (helper.getPosition() == helper.getBindingAdapter().getItemCount() - 2) {
                helper.setVisible(R.id.line_bottom, false);
            } else {
                helper.setVisible(R.id.line_bottom, true);
            }

            // A flag of 2 or more shows the action button and a light icon. A flag of 2 gives a
            // light connector below and 3 a grey one; any higher value leaves the bottom
            // connector's colour from the row's previous binding.
            if (item.flag >= 2) {
                helper.setImageDrawable(R.id.icon, getResources().getDrawable(R.drawable.progressbar_bg_light));
                helper.setBackgroundColor(R.id.line_top, getResources().getColor(R.color.color_withdraw_v3_line_light));
                if (item.flag == 2) {
                    helper.setBackgroundColor(R.id.line_bottom, getResources().getColor(R.color.color_withdraw_v3_line_light));
                } else if (item.flag == 3) {
                    helper.setBackgroundColor(R.id.line_bottom, getResources().getColor(R.color.color_withdraw_v3_line_grey));
                }
                helper.setVisible(R.id.button, true);
                helper.setVisible(R.id.progress_box, false);
                helper.setVisible(R.id.tipbox, false);
                helper.setVisible(R.id.button_disable, false);
            } else {
                helper.setVisible(R.id.button, false);
                helper.setImageDrawable(R.id.icon, getResources().getDrawable(R.drawable.progressbar_bg_grey));
                helper.setBackgroundColor(R.id.line_top, getResources().getColor(R.color.color_withdraw_v3_line_grey));
                helper.setBackgroundColor(R.id.line_bottom, getResources().getColor(R.color.color_withdraw_v3_line_grey));
                // For flag 1 the progress bar shows item.progress. Any other value below 2 shows
                // the disabled button instead.
                if (item.flag == 1) {
                    helper.setVisible(R.id.button_disable, false);
                    helper.setVisible(R.id.tipbox, true);
                    helper.setVisible(R.id.progress_box, true);
                    ((ProgressBar) helper.findView(R.id.progress)).setProgress(item.progress);
                } else {
                    helper.setVisible(R.id.button_disable, true);
                    helper.setVisible(R.id.progress_box, false);
                    helper.setVisible(R.id.tipbox, false);
                }
                helper.setText(R.id.tip, item.flagText);
                // The tip box is hidden whenever flagText is empty, even for flag 1 where it was
                // just made visible.
                if (Strings.isNullOrEmpty(item.flagText)) {
                    helper.setVisible(R.id.tipbox, false);
                }
            }
        }
    }
}

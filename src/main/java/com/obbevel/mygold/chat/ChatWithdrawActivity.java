/*
 * Shows the chat wallet balance, a short list of money log entries and links to withdraw, to a
 * help text and to the full gold log. loadMoneyLogs runs on every resume and stores the response
 * in moneyLogsRes. The response fills the header views and replaces the LogAdapter rows, with the
 * endMarkerLog sentinel appended. The withdraw button and the help dialog read moneyLogsRes, so
 * they do nothing until the first response arrives. A failed request or an empty response shows a
 * toast and closes the screen.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;

import app.util2.StatusBarUtils;
import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import com.google.common.base.Strings;
import retrofit2.Call;
import retrofit2.Response;

import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;

public class ChatWithdrawActivity extends BaseActivity {
    // Marker item appended to the list; rendered as a link to the full gold log
    public static ChatsServiceBackend.MoneyLog endMarkerLog = new ChatsServiceBackend.MoneyLog();
    /**
     * Holds the latest response, or null before the first one arrives. It is also null after a
     * response with an empty body, just before finish().
     */
    public ChatsServiceBackend.GetMoneyLogsRes moneyLogsRes = null;

    /**
     * Keeps its own list, so replaceItems copies the entries instead of holding on to the response
     * list. Callers must call notifyDataSetChanged after replacing.
     */
    public final class LogAdapter extends BaseAdapter {
        public ArrayList<ChatsServiceBackend.MoneyLog> logs = null;
        public void replaceItems(List<ChatsServiceBackend.MoneyLog> logs) {
            this.logs.clear();
            this.logs.addAll(logs);
        }

        public LogAdapter() {
            this.logs = new ArrayList<>();
        }

        public int getCount() {
            return logs.size();
        }

        public Object getItem(int position) {
            return logs.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call. The sentinel is recognised by identity, so a real log
         * with the same field values still renders as a normal row.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ChatsServiceBackend.MoneyLog item = logs.get(position);
            View view;
            if (item == endMarkerLog) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_money_log_end, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ChatWithdrawActivity.this, GoldLogActivity.class);
                        startActivity(i);
                    }
                });
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_money_log_item, null);
                TextView titleView = (TextView) view.findViewById(R.id.title);
                titleView.setText(Strings.nullToEmpty(item.title));
                TextView amountView = (TextView) view.findViewById(R.id.amount);
                amountView.setText(Strings.nullToEmpty(item.amountText));
                // Positive amounts use the main color, while zero and negative amounts use the
                // normal text color.
                if (item.amount > 0) {
                    amountView.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    amountView.setTextColor(getResources().getColor(R.color.textNormal));
                }
                TextView descView = (TextView) view.findViewById(R.id.desc);
                descView.setText(Strings.nullToEmpty(item.desc));
                // When remind is set, the description is drawn in the error color.
                if (item.remind) {
                    descView.setTextColor(getResources().getColor(R.color.notification_error));
                } else {
                    descView.setTextColor(getResources().getColor(R.color.desc_text2));
                }
                TextView timeView = (TextView) view.findViewById(R.id.time);
                timeView.setText(Strings.nullToEmpty(item.time));
            }
            return view;
        }
    }

    public ListView logList = null;
    public LogAdapter logAdapter = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        immersiveMode = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_withdraw);

        StatusBarUtils.apply(this);

        // The adapter starts empty, and rows appear once loadMoneyLogs completes.
        logList = findViewById(R.id.logs);
        logAdapter = new LogAdapter();
        logList.setAdapter(logAdapter);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                finish();
            }
        });
        findViewById(R.id.note_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("help", "ButtonClick", null);
                // A configured explain_url takes priority and opens in a web view. Otherwise the
                // help is the response's moreNote, shown as HTML in a dialog. Nothing happens
                // before data loads or when moreNote is empty.
                if (!Strings.isNullOrEmpty(AppServer.getConfig(ChatWithdrawActivity.this).explain_url)) {
                    Intent i = new Intent(ChatWithdrawActivity.this, WebviewActivityPlus.class);
                    i.putExtra("url", AppServer.getConfig(ChatWithdrawActivity.this).explain_url);
                    startActivity(i);
                } else {
                    if (moneyLogsRes == null) {
                        return;
                    }
                    if (Strings.isNullOrEmpty(moneyLogsRes.moreNote)) {
                        return;
                    }
                    MessageDialog.show(ChatWithdrawActivity.this, "提示", Html.fromHtml(moneyLogsRes.moreNote))
                            .setMessageTextInfo(new TextInfo().setFontSize(Gravity.CENTER).setGravity(Gravity.LEFT))
                    ;
                }
            }
        });
        findViewById(R.id.withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until a response has loaded, because its v2 flag decides which withdraw
                // screen opens.
                if (moneyLogsRes == null) {
                    return;
                }
                Intent i;
                if (moneyLogsRes.v2) {
                    i = new Intent(ChatWithdrawActivity.this, ChatDoWithdrawV2Activity.class);
                } else {
                    i = new Intent(ChatWithdrawActivity.this, ChatDoWithdrawActivity.class);
                }
                startActivity(i);
            }
        });
    }

    public final void loadMoneyLogs() {
        // Requests money logs with the arguments 0 and 4. A network failure shows a toast and
        // closes the screen.
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getMoneyLogs(0, 4).enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyLogsRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Throwable t) {
                ToastUtils.show(ChatWithdrawActivity.this, "网络异常,请稍后再试");
                finish();
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Response<ChatsServiceBackend.GetMoneyLogsRes> response) {
                // The body is stored before it is validated, so a successful but empty response
                // leaves moneyLogsRes null while the activity finishes.
                moneyLogsRes = response.body();
                if (!response.isSuccessful() || moneyLogsRes == null) {
                    ToastUtils.show(ChatWithdrawActivity.this, "网络异常,请稍后再试");
                    finish();
                    return;
                }
                // The button's enabled state follows the server's enableWithdraw flag on every
                // load.
                findViewById(R.id.withdraw).setEnabled(moneyLogsRes.enableWithdraw);
                TextView moneyView = (TextView)findViewById(R.id.money);
                moneyView.setText(Strings.nullToEmpty(moneyLogsRes.money));
                TextView noteView = (TextView)findViewById(R.id.note);
                noteView.setText(Strings.nullToEmpty(moneyLogsRes.note));
                // The help marker is visible only when there is a moreNote to show.
                if (!Strings.isNullOrEmpty(moneyLogsRes.moreNote)) {
                    findViewById(R.id.help).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.help).setVisibility(View.GONE);
                }
                // The sentinel is appended only to a non-empty list, so an empty log shows no link
                // to the full history. Each load brings a fresh list, so the marker never appears
                // twice.
                if (moneyLogsRes.items.size() > 0) {
                    moneyLogsRes.items.add(endMarkerLog);
                }
                logAdapter.replaceItems(moneyLogsRes.items);
                logAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the balance and the logs after the user returns from
        // a withdraw screen or the gold log.
        loadMoneyLogs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Dialog-styled screen for withdrawing a balance. It loads the limits, checks the typed amount and
 * submits a withdrawal carrying a security session token. onCreate wires the views and ends with
 * loadData, whose response fills moneyInfo and calls refreshState; every text edit also stores
 * amount and calls refreshState, which sets the hint and enables or disables the button. The
 * button, after an optional confirmation dialog, runs startWithdraw: a worker thread fetches a
 * SecuritySession, and then the UI thread calls submitWithdraw and sendWithdrawRequest.
 * withdrawPending, written from both threads, keeps the button disabled while a request is in
 * flight.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import retrofit2.Call;
import retrofit2.Response;

import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;

public class ChatDoWithdrawActivity extends BaseActivity {

    /**
     * Raw text of the input box after the two-decimal trim. It is parsed as a float for validation
     * and sent as-is in the withdrawal request.
     */
    public String amount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        dialogStyle = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_withdraw);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.note_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("help","ButtonClick",null);
                // A configured explain_url takes priority and opens in a web view. Only without
                // one does the help box fall back to a moreNote dialog, and it does nothing until
                // loadData has filled moneyInfo.
                if(!Strings.isNullOrEmpty(AppServer.getConfig(ChatDoWithdrawActivity.this).explain_url)){
                    Intent intent = new Intent(ChatDoWithdrawActivity.this, WebviewActivityPlus.class);
                    intent.putExtra("url", AppServer.getConfig(ChatDoWithdrawActivity.this).explain_url);
                    startActivity(intent);
                }else {
                    if(moneyInfo != null){
                        if(!Strings.isNullOrEmpty(moneyInfo.moreNote)){
                            MessageDialog.show(ChatDoWithdrawActivity.this,"提示",Html.fromHtml(moneyInfo.moreNote)).setMessageTextInfo(new TextInfo().setFontSize(Gravity.CENTER).setGravity(3));
                        }
                    }
                }
            }
        });
        withdrawButton = findViewById(R.id.button);
        // Stays disabled until updateState finds a valid amount.
        withdrawButton.setEnabled(false);
        messageView = findViewById(com.kwad.sdk.R.id.message);
        EditText input = findViewById(R.id.input);
        findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(moneyInfo != null){
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(2);
                    df.setRoundingMode(RoundingMode.DOWN);
                    // max uses the same units as the server amounts. The integer division by 100
                    // runs first and drops the last two digits, for example 123456 → 1234 → 12.34.
                    // Rounding down keeps the filled amount at or below max. Setting the text
                    // fires afterTextChanged, which validates it.
                    input.setText(df.format(moneyInfo.max/100/100.0));
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if(!Strings.isNullOrEmpty(text)){
                    // split drops trailing empty strings, so "12." gives one part and is left
                    // alone. "12.345" gives ["12","345"] and is cut to "12.34".
                    String[] array = text.split("\\.");
                    try{
                        if(array.length > 1){
                            if(array[1].length() > 2){
                                text = array[0] + "." + array[1].substring(0,2);
                                // Replacing the text fires afterTextChanged again. The second pass
                                // finds at most two decimals and only stores amount.
                                s.replace(0,s.length(),text);
                            }
                        }
                    }catch (Exception e){
                        // Any failure while trimming clears the box.
                        s.replace(0,s.length(),"");
                    }

                }
                amount = s.toString();
                refreshState(ChatDoWithdrawActivity.this);
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the server supplies reAskTitle, the withdrawal starts only from the
                // dialog's OK button; cancel only reports.
                if(moneyInfo != null && !Strings.isNullOrEmpty(moneyInfo.reAskTitle)){
                    MessageDialog.show(ChatDoWithdrawActivity.this,"提醒",moneyInfo.reAskTitle,moneyInfo.reAskOk,moneyInfo.reAskCancel)
                            .setOnOkButtonClickListener((dialog, view) -> {
                                report("onClose","withdraw",null);
                                startWithdraw(ChatDoWithdrawActivity.this);
                                return false;
                            }).setOnCancelButtonClickListener((dialog, view) -> {
                                report("onCancel","withdraw",null);
                                return false;
                            })
                            .setMessageTextInfo(new TextInfo().setBold(false).setFontSize(Gravity.CENTER))
                            .setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128,128,128)))
                            .setButtonTextInfo(new TextInfo().setBold(false).setFontColor(ChatDoWithdrawActivity.this.getResources().getColor(R.color.main_color)));

                }else{
                    startWithdraw(ChatDoWithdrawActivity.this);
                }

            }
        });
        loadData();
    }
    public View withdrawButton;
    public TextView messageView;
    /**
     * Written by the worker thread and by the UI thread, hence volatile. It is set when the
     * session is requested and cleared on a failed session, a failed request or an error response.
     * After a successful withdrawal it stays set, so updateState cannot re-enable the button.
     */
    private volatile boolean withdrawPending;
    public static void startWithdraw(ChatDoWithdrawActivity doWithdrawActivity) {
        doWithdrawActivity.requestSecuritySession();
    }

    public final void requestSecuritySession(){
        // Disabled first so that a second tap cannot start a parallel withdrawal.
        withdrawButton.setEnabled(false);
        withdrawPending = true;
        // getSession runs off the UI thread, and its result is handed back through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                SecuritySession session = SecurityDevice.getInstance().getSession();
                int code = session.code;
                // Any code other than 10000 is reported as a failure along with the code.
                // withdrawPending is cleared, but the button stays disabled until updateState runs
                // again on the next edit.
                if (10000 != code) {
                    report("getSessionFailed", "SecurityDevice", ImmutableMap.of("code", Integer.toString(code)));
                    withdrawPending = false;
                }else {
                    report("getSessionOk", "SecurityDevice", ImmutableMap.of("session", Strings.nullToEmpty(session.session)));
                    // The session is dropped when the activity is finishing or destroyed, so no
                    // request is sent for a closed screen.
                    if(!isDestroyed() && !isFinishing()){
                        runOnUiThread(() -> onSessionReady(session));
                    }
                }
            }
            private void onSessionReady(SecuritySession session){
                submitWithdraw(ChatDoWithdrawActivity.this,session.session);
            }
        }.start();
    }

    public static void submitWithdraw(ChatDoWithdrawActivity chatDoWithdrawActivity,String deviceToken) {
        chatDoWithdrawActivity.sendWithdrawRequest(deviceToken);
    }

    public final void sendWithdrawRequest(String deviceToken) {
        ChatsServiceBackend.WithdrawReq req = new ChatsServiceBackend.WithdrawReq();
        req.amount = amount;
        req.deviceToken = deviceToken;
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).withdraw(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                // There are three outcomes. Error 0 shows the server message, closes the screen on
                // OK and leaves withdrawPending set. A non-zero error shows the message and
                // re-enables the button. A missing body or HTTP failure shows a network toast and
                // re-enables the button.
                if(response.body() != null && response.isSuccessful()){
                    if(response.body().error == 0){
                        MessageDialog.show(ChatDoWithdrawActivity.this,"提现成功",response.body().message,"确定")
                                .setOnOkButtonClickListener((dialog, view) -> {
                                    finish();
                                    return false;
                                })
                                .setMessageTextInfo(new TextInfo().setBold(false).setFontSize(Gravity.CENTER).setFontColor(getResources().getColor(R.color.main_color)));

                    }else{
                        withdrawPending = false;
                        withdrawButton.setEnabled(true);
                        MessageDialog.show(ChatDoWithdrawActivity.this,"提现失败",Strings.nullToEmpty(response.body().message),"确定")
                                .setOnOkButtonClickListener((dialog, view) -> false)
                                .setMessageTextInfo(new TextInfo().setBold(false).setFontSize(Gravity.CENTER).setFontColor(getResources().getColor(R.color.main_color)));
                    }
                }else{
                    withdrawPending = false;
                    withdrawButton.setEnabled(true);
                    ToastUtils.show(ChatDoWithdrawActivity.this, "网络异常，请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                // A transport failure unlocks the button so the user can retry.
                withdrawPending = false;
                withdrawButton.setEnabled(true);
                ToastUtils.show(ChatDoWithdrawActivity.this, "网络异常，请稍后再试");
            }
        });
    }

    public static void refreshState(ChatDoWithdrawActivity chatDoWithdrawActivity) {
        chatDoWithdrawActivity.updateState();
    }

    /**
     * Enables the button only when all of these hold: amount is non-empty, moneyInfo is loaded
     * with enableWithdraw set, the parsed amount passes every limit, and no withdrawal is pending.
     * Otherwise it shows defaultMessage and disables the button.
     */
    public final void updateState(){
        if(!Strings.isNullOrEmpty(amount) && moneyInfo != null && moneyInfo.enableWithdraw){
            int money = moneyInfo == null ? 0 : moneyInfo.amount;
            int max = moneyInfo == null ? 0 : moneyInfo.max;
            int min = moneyInfo == null ? 0 : moneyInfo.min;
            try{
                // The checks run in order, and the first failure sets its message and returns.
                // Example with money 200000, min 5000 and max 100000: "0" fails the positive
                // check, "0.3" → 3000 is below min, "25" → 250000 exceeds money, "12" → 120000
                // exceeds max, and "5" → 50000 passes.
                if((Float.valueOf(amount) <=0)){
                    messageView.setText("输入金额不能是负数");
                    withdrawButton.setEnabled(false);
                    return;
                }
                // Server amounts are in units of 1/10000 of the entered amount
                if(Math.round(Float.valueOf(amount) * 10000) > money){
                    messageView.setText("输入金额超过零钱余额");
                    withdrawButton.setEnabled(false);
                    return;
                }
                // A min of 0 turns off the lower bound. The message shows min in entered units,
                // for example 5000 → "0.5".
                if(Math.round(Float.valueOf(amount) * 10000) < min && min != 0){
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(2);
                    messageView.setText("当前最小提现金额为"+df.format(min/10000.0)+"元");
                    withdrawButton.setEnabled(false);
                    return;
                }
                if(Math.round(Float.valueOf(amount) * 10000) > max){
                    messageView.setText("输入金额超过最大提现金额");
                    withdrawButton.setEnabled(false);
                    return;
                }
            }catch (Exception e){
                // An unparseable amount such as "." returns here without changing the message or
                // the button.
                return;
            }
            messageView.setText("");
            try {
                if(moneyInfo.decrActive){
                    // The activity cost is the amount times 1000, truncated: "1.5" → 1500.
                    int i = (int) (Float.valueOf(amount) * 1000);
                    messageView.setText("本次提现将消耗"+i+"活跃度");
                }
            }catch (Exception e){

            }
            withdrawButton.setEnabled(!withdrawPending);
        }else{
            messageView.setText("");
            if(moneyInfo != null){
                messageView.setText(Strings.nullToEmpty(moneyInfo.defaultMessage));
            }
            withdrawButton.setEnabled(false);
        }
    }
    public final void loadData() {
        // Only a successful response with a body replaces moneyInfo. Otherwise a toast is shown
        // and moneyInfo keeps its previous value.
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).geWithdrawInfo().enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyInfoRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Response<ChatsServiceBackend.GetMoneyInfoRes> response) {
                if(response.isSuccessful() && response.body() != null){
                    moneyInfo = response.body();
                    // The help view is shown only when moreNote has text.
                    if(!Strings.isNullOrEmpty(moneyInfo.moreNote)){
                        findViewById(R.id.help).setVisibility(View.VISIBLE);
                    }else{
                        findViewById(R.id.help).setVisibility(View.GONE);
                    }
                    ((TextView)findViewById(R.id.money)).setText(Strings.nullToEmpty(moneyInfo.money));
                    ((TextView)findViewById(R.id.note)).setText(Strings.nullToEmpty(moneyInfo.note));
                    ((TextView)findViewById(R.id.name)).setText(Strings.nullToEmpty(moneyInfo.name));
                    // Re-validates any amount typed before the limits arrived.
                    refreshState(ChatDoWithdrawActivity.this);
                }else{
                    ToastUtils.show(ChatDoWithdrawActivity.this, "网络异常，请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Throwable t) {
                ToastUtils.show(ChatDoWithdrawActivity.this, "网络异常，请稍后再试");
            }
        });
    }

    public ChatsServiceBackend.GetMoneyInfoRes moneyInfo;
}

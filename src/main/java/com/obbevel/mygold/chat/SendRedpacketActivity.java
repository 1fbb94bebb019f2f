/*
 * Collects a red-packet amount, count and message from three text fields and posts them to the
 * chat backend. The send button is enabled only when amount and count are both positive numbers.
 * Each text watcher copies its field into a public string and then rechecks the button, so the
 * fields always hold the latest typed text. The room type and room id come from the launching
 * intent. One order id is generated in onCreate and reused for every send attempt from this
 * screen.
 */
package com.obbevel.mygold.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.common.base.Strings;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

public class SendRedpacketActivity extends BaseActivity {

    public String amount;
    public String count;
    public String message;
    /**
     * Set once per onCreate to the first 16 characters of a random UUID, including the hyphen at
     * index 8, so repeated taps on send carry the same id.
     */
    public String orderId;

    public View sendButton;
    public String roomType;
    public String roomId;

    /**
     * Copies the current field values into the request as they stand, with no checks of its own;
     * only the button state limits when it runs.
     */
    public final void sendRedpacket2() {

        ChatsServiceBackend.SendRedpacketReq req = new ChatsServiceBackend.SendRedpacketReq();
        req.roomType = roomType;
        req.roomId = roomId;
        req.amount = amount;
        req.count = count;
        req.message = message;
        req.orderId = orderId;

        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).sendRedpacket(req).enqueue(new ApiCallback<ChatsServiceBackend.SendRedpacketRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.SendRedpacketRes> call, Throwable throwable) {
                ToastUtils.show(SendRedpacketActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.SendRedpacketRes> call, Response<ChatsServiceBackend.SendRedpacketRes> res) {
                // A 2xx body with state 0 closes the screen. Any other state shows the server's
                // message or, when that is empty, the unknown-error text followed by the state, so
                // state 3 ends in 3. A non-2xx response or an empty body gets the generic network
                // toast.
                if (res.isSuccessful() && res.body() != null) {
                    if (res.body().state == 0) {
                        SendRedpacketActivity.this.finish();
                    } else {
                        if (!Strings.isNullOrEmpty(res.body().message)) {
                            ToastUtils.show(SendRedpacketActivity.this, res.body().message);
                        } else {
                            ToastUtils.show(SendRedpacketActivity.this, "未知错误，代码：" + res.body().state);
                        }
                    }
                } else {
                    ToastUtils.show(SendRedpacketActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Checks run in order: empty amount or count, then amount, then count, each disabling and
     * returning, so amount "5" with count "0" disables. If either string fails float parsing, the
     * exception is swallowed and the button keeps its previous state.
     */
    public final void updateSendButtonState() {
        if (Strings.isNullOrEmpty(amount) || Strings.isNullOrEmpty(count)) {
            sendButton.setEnabled(false);
            return;
        }

        try {
            if (Float.valueOf(amount) <= 0) {
                sendButton.setEnabled(false);
                return;
            }

            if (Float.valueOf(count) <= 0) {
                sendButton.setEnabled(false);
                return;
            }

            sendButton.setEnabled(true);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_packet);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        orderId = UUID.randomUUID().toString().substring(0, 16);
        // Either extra is null when the intent lacks it, and that null goes straight into the
        // request.
        roomType = getIntent().getStringExtra("roomType");
        roomId = getIntent().getStringExtra("roomId");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "close", null);
                SendRedpacketActivity.this.finish();
            }
        });

        EditText amountEdit = findViewById(R.id.amount);
        EditText messageEdit = findViewById(com.kwad.sdk.R.id.message);
        EditText countEdit = findViewById(R.id.count);
        sendButton = findViewById(R.id.send);
        TextView totalView = findViewById(R.id.total);

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // An empty field skips normalisation and stores the empty string, which disables
                // the button.
                if (!Strings.isNullOrEmpty(text)) {

                    // Only the first two pieces are used; split drops trailing empty strings, so
                    // "3." yields one piece and stays as typed.
                    String[] buf = text.split("\\.");
                    try {
                        // cap the amount at 100
                        int integer = Integer.parseInt(buf[0]);
                        // "150.7" becomes "100". Replacing the Editable re-enters this watcher
                        // with the new text, which then passes through unchanged.
                        if (integer > 100) {
                            editable.replace(0, editable.length(), "100");
                        } else {

                            if (buf.length > 1) {

                                // A whole part of exactly 100 followed by any decimal digit is cut
                                // back to "100", so "100.5" becomes "100" while "99.5" is kept.
                                if (integer >= 100) {
                                    if (buf[1].length() > 0) {
                                        editable.replace(0, editable.length(), "100");
                                    }
                                } else {
                                    // keep at most two decimal places
                                    if (buf[1].length() > 2) {
                                        // Truncates rather than rounds, so "3.456" becomes "3.45".
                                        String convertedText = integer + "." + buf[1].substring(0, 2);
                                        editable.replace(0, editable.length(), convertedText);
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        // Text whose whole part is not an int, such as ".5" or "1a", is cleared.
                        editable.replace(0, editable.length(), "");
                    }
                }

                // Reads the Editable after any replacement, so the field, the total label and the
                // button all see the normalised amount.
                amount = editable.toString();
                totalView.setText(Strings.nullToEmpty(amount));
                updateSendButtonState();
            }
        });

        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any text is stored here; updateSendButtonState rejects values that are empty or
                // not above zero.
                count = editable.toString();
                updateSendButtonState();
            }
        });

        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                message = editable.toString();
                updateSendButtonState();
            }
        });

        // Each tap sends a new request that reuses the same order id.
        sendButton.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendRedpacketActivity.this.sendRedpacket2();
            }
        });
    }
}

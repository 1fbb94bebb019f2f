/*
 * Shows and edits a chat room's description, using the room id and type taken from the intent. The
 * room info loads as soon as the screen is created, and the result decides whether the user can
 * edit: only the owner gets an enabled input and a visible save button. Saving sends the current
 * text to the server and closes the screen with result code 2 if the server reports no error. A
 * text watcher sets the dirty flag, so leaving with unsaved owner edits offers a choice to save or
 * discard.
 */
package com.obbevel.mygold.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;
import com.google.common.base.Strings;
import retrofit2.Call;
import retrofit2.Response;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;

public class RoomDescActivity extends BaseActivity {
    public String roomId;
    public String roomType;

    public boolean owner;
    public boolean dirty;
    public EditText descInput;
    public TextView saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so it is already set while the base onCreate
        // runs.
        immersiveMode = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room_desc);

        this.roomId = getIntent().getStringExtra("id");
        this.roomType = getIntent().getStringExtra("type");

        this.descInput = findViewById(R.id.desc);

        this.descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change sets this flag, including text set by code, so loadRoomInfo clears it
                // again after filling in the loaded description.
                dirty = true;
            }
        });

        this.saveButton = findViewById(R.id.save);

        this.saveButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                saveRoom();
            }
        });


        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);

                // The prompt appears only when the text changed and the user owns the room.
                // Non-owners cannot type into the disabled input, but they still leave at once.
                if (dirty && owner) {
                    CharSequence[] items = new CharSequence[] {"保存修改", Html.fromHtml("<font color='#ff9900'>不保存</font>")};
                    BottomMenu.show(RoomDescActivity.this,items, new OnMenuItemClickListener() {
                        @Override
                        public void onClick(String title, int position) {
                            // The choice is matched by its title text. The second item's title
                            // comes from HTML, so it never equals "保存修改" and always discards.
                            // Choosing save closes the screen only if the update succeeds.
                            if ("保存修改".equals(title)) {
                                saveRoom();
                            } else {
                                RoomDescActivity.this.finish();
                            }
                        }

                    });
                } else {
                    finish();
                }
            }
        });

        loadRoomInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when the screen stops, so it does not stay open over the next
        // screen.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public final void saveRoom() {
        ChatsServiceBackend.UpdateRoomReq updateRoomReq = new ChatsServiceBackend.UpdateRoomReq();
        updateRoomReq.roomId = this.roomId;
        updateRoomReq.roomType = this.roomType;
        // Sends the full current text, including an empty one, to replace the description.
        updateRoomReq.desc = this.descInput.getText().toString();

        sendUpdateRoom(updateRoomReq);
    }

    public final void loadRoomInfo() {
        // The third argument is passed to the server as true; what it selects is decided by the
        // server. A failed call or an empty body closes the screen, because there is nothing to
        // show or edit.
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getRoomInfo(this.roomType, this.roomId, true)
                .enqueue(new ApiCallback<ChatsServiceBackend.GetInfoRes>(this) {
                    @Override
                    public void onResponse(Call<ChatsServiceBackend.GetInfoRes> call, Response<ChatsServiceBackend.GetInfoRes> response) {
                        ChatsServiceBackend.GetInfoRes res = response.body();
                        if (response.isSuccessful() && res != null) {
                            descInput.setText(Strings.nullToEmpty(res.desc));
                            // Setting the text fired the text watcher, so the flag is cleared
                            // here. The loaded text then counts as unchanged.
                            dirty = false;

                            if (res.owner) {
                                // The owner flag is only ever set to true here, so the back-button
                                // prompt shows only after a successful load reports ownership.
                                owner = true;
                                descInput.setEnabled(true);
                                saveButton.setVisibility(View.VISIBLE);
                            } else {
                                descInput.setEnabled(false);
                                saveButton.setVisibility(View.GONE);
                            }
                        }  else {
                            ToastUtils.show(RoomDescActivity.this, "网络异常,请稍后再试");
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ChatsServiceBackend.GetInfoRes> call, Throwable t) {
                        ToastUtils.show(RoomDescActivity.this, "网络异常,请稍后再试");
                        finish();
                    }
                });
    }

    public final void sendUpdateRoom(ChatsServiceBackend.UpdateRoomReq updateRoomReq) {
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class)
                .updateRoom(updateRoomReq)
                .enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
                    @Override
                    public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Error code 0 means success. Result code 2 tells the screen that
                            // opened this one that the description changed.
                            if (response.body().error == 0) {
                                setResult(2);
                                finish();
                            } else {
                                // On a server error the screen stays open with the edits kept, so
                                // the user can retry.
                                ToastUtils.show(RoomDescActivity.this, response.body().message);
                            }
                        } else {
                            ToastUtils.show(RoomDescActivity.this, "网络异常请稍后再试");
                        }
                    }

                    @Override
                    public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                        ToastUtils.show(RoomDescActivity.this, "网络异常,请稍后再试");
                    }
                });
    }
}

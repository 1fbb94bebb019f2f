/*
 * Shows a searchable, paged list of chat rooms and lets the user open a room's settings, start a
 * chat, or ask to join. A fresh search comes from the keyboard search action, the search button,
 * or the empty query run at startup; it replaces the list and records its text in lastQuery.
 * Reaching the end of the list triggers load-more, which asks for the next ten rooms of that same
 * query, starting at the current item count, and appends them. Each row's button either posts a
 * chat event or calls joinRoom3, which on success marks the item as applied and redraws that row.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;
import app.event.ValueHolder;
import com.kongzue.dialog.v3.MessageDialog;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;

public class SearchRoomsActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public QuickAdapter adapter;

    /** Text of the last fresh search; load-more continues with it. */
    private String lastQuery = "";

    /**
     * Serves both fresh searches and load-more. With reload false it sends offset 0 and replaces
     * the list; with reload true it sends the current item count as the offset and appends. The
     * page size is fixed at 10, so with 20 rooms shown a load-more requests offset 20, limit 10.
     * Only fresh searches update lastQuery, so paging keeps the query that filled the list even if
     * the field was edited since.
     */
    public final void fetchRooms(String text, final boolean reload) {
        if (!reload) lastQuery = text;
        NetworkConfig.getApiRetrofit()
                .create(ChatsServiceBackend.class)
                .findRooms(text, reload ? adapter.getData().size() : 0, 10)
                .enqueue(new ApiCallback<ChatsServiceBackend.FindRoomsRes>(this) {
                    @Override
                    public void onFailure(Call<ChatsServiceBackend.FindRoomsRes> call, Throwable t) {
                        // Only a load-more has a footer to put into its failed state; a failed
                        // fresh search just shows the toast.
                        if (reload) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                        ToastUtils.show(SearchRoomsActivity.this, "网络异常，请稍后再试");
                    }

                    @Override
                    public void onResponse(Call<ChatsServiceBackend.FindRoomsRes> call, Response<ChatsServiceBackend.FindRoomsRes> response) {
                        ChatsServiceBackend.FindRoomsRes res = response.body();
                        if (response.isSuccessful() && res != null) {
                            if (reload) {
                                // An empty page ends paging so the footer stops asking for more;
                                // the empty view is also set and appears only if the list holds no
                                // items.
                                if (res.items == null || res.items.isEmpty()) {
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                    adapter.setEmptyView(R.layout.user_item_empty);
                                } else {
                                    // Appending and then marking the load complete lets the
                                    // load-more module fire again when the user reaches the new
                                    // end.
                                    adapter.addData(res.items);
                                    adapter.getLoadMoreModule().loadMoreComplete();
                                }
                            } else {
                                // A fresh search replaces every row with this page rather than
                                // appending.
                                adapter.setNewData(res.items);
                                if (res.items == null || res.items.isEmpty()) {
                                    adapter.setEmptyView(R.layout.user_item_empty);
                                }
                            }
                        } else {
                            // An unsuccessful HTTP status or a missing body is treated the same as
                            // a network failure.
                            if (reload) {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }
                            ToastUtils.show(SearchRoomsActivity.this, "网络异常，请稍后再试");
                        }

                    }
                });
    }

    /**
     * Asks the server to let the user into the room shown at this adapter position. Without a base
     * login it calls loginWithWechat instead and sends nothing. A nonzero error code shows the
     * server's message in a dialog. Zero sets the item's status to 2 and refreshes the row, which
     * convert then draws as a disabled grey "applied" button.
     */
    public final void joinRoom3(final int position, final ChatsServiceBackend.RoomItem roomItem) {
        if (!AppServer.hasBaseLogged()) {
            loginWithWechat();
        } else {
            ChatsServiceBackend.RequestRoomReq requestRoomReq = new ChatsServiceBackend.RequestRoomReq();
            requestRoomReq.roomId = roomItem.roomId;
            requestRoomReq.roomType = roomItem.roomType;
            NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).joinRoom(requestRoomReq).enqueue(new ApiCallback<ChatsServiceBackend.JoinRoomRes>(this) {
                @Override
                public void onFailure(Call<ChatsServiceBackend.JoinRoomRes> call, Throwable t) {
                    ToastUtils.show(SearchRoomsActivity.this, "网络异常，请稍后再试");
                }

                @Override
                public void onResponse(Call<ChatsServiceBackend.JoinRoomRes> call, Response<ChatsServiceBackend.JoinRoomRes> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().error != 0) {
                            MessageDialog.show(SearchRoomsActivity.this,
                                    "提示",
                                    response.body().message,
                                    "确定");

                        } else {
                            roomItem.status = 2;
                            adapter.notifyItemChanged(position);
                        }
                    } else {
                        ToastUtils.show(SearchRoomsActivity.this, "网络异常，请稍后再试");
                    }

                }
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before calling super.onCreate, so the flag is already true if the base class reads
        // it there.
        isChatPage = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_rooms);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        final EditText searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action runs a fresh search, but every editor action
                // is reported as handled by returning true.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    fetchRooms(searchText.getText().toString(), false);
                }
                return true;
            }
        });

        adapter = new QuickAdapter();
        // Load-more stays enabled so reaching the list's end calls the listener set further down.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);

        // Lets header and footer views show together with the empty view.
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchRooms(searchText.getText().toString(), false);
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // A tap on the row opens the room's settings screen, passing the room type and id
                // as the "type" and "id" extras.
                ChatsServiceBackend.RoomItem roomItem = (ChatsServiceBackend.RoomItem) baseQuickAdapter.getItem(i);
                Intent intent = new Intent(SearchRoomsActivity.this, RoomSettingActivity.class);
                intent.putExtra("type", roomItem.roomType);
                intent.putExtra("id", roomItem.roomId);
                startActivity(intent);
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the back tap as a ButtonClick event before closing the screen.
                report("back","ButtonClick",null);
                finish();
            }
        });

        final View clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field also fires afterTextChanged below, which hides this button
                // again.
                searchText.setText("");
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while the field holds text.
                if (editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // Load-more continues the search that filled the list, not text edited since.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchRooms(lastQuery, true);
            }
        });
        // An initial fresh search with empty text fills the list and leaves lastQuery empty.
        fetchRooms("", false);
    }

    /**
     * Binds RoomItem rows. Because it implements LoadMoreModule, the library builds the load-more
     * module through addLoadMoreModule, and getLoadMoreModule returns that module.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.RoomItem, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter() {
            super(R.layout.list_item_search_room);
        }

        @Override
        public void convert(final BaseViewHolder holder, final ChatsServiceBackend.RoomItem item) {
            ImageView imageView = holder.getViewOrNull(com.kwad.sdk.R.id.image);
            // Clearing the image when the avatar is missing keeps a recycled row from showing the
            // previous room's picture.
            if (Strings.isNullOrEmpty(item.avatar)) {
                imageView.setImageDrawable(null);
            } else {
                NetworkConfig.getPicasso().load(item.avatar).into(imageView);
            }

            holder.setText(R.id.name, Strings.nullToEmpty(item.name));
            holder.setText(R.id.desc, Strings.nullToEmpty(item.desc));
            // There are five fixed tag slots. With two tags, tag0 and tag1 show them and tag2 to
            // tag4 are hidden; a null tag list hides all five.
            int[] tagIds = new int[]{R.id.tag0, R.id.tag1, R.id.tag2, R.id.tag3, R.id.tag4};
            for (int i = 0; i < 5; i++) {
                if (item.tags != null && item.tags.size() > i) {
                    holder.setVisible(tagIds[i], true);
                    holder.setText(tagIds[i], Strings.nullToEmpty(item.tags.get(i)));
                } else {
                    holder.setGone(tagIds[i], true);
                }
            }
            final TextView button = holder.getViewOrNull(R.id.button);
            // Status 2 draws a disabled grey "applied" label, status 0 an enabled "start chat",
            // and any other value an enabled "join group".
            if (item.status == 2) {
                button.setText("已申请");
                button.setTextColor(getResources().getColor(R.color.gray));
                button.setEnabled(false);
            } else if (item.status == 0) {
                button.setText("开始聊天");
                button.setTextColor(getResources().getColor(R.color.main_color));
                button.setEnabled(true);
            } else {
                button.setTextColor(getResources().getColor(R.color.main_color));
                button.setText("加入群");
                button.setEnabled(true);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The status is read at tap time. Status 0 posts a ValueHolder for this room
                    // on the default EventBus, and any other status asks to join through
                    // joinRoom3.
                    if (item.status == 0) {
                        EventBus.getDefault().post(new ValueHolder("chat", item.roomType, item.roomId));
                    } else {
                        joinRoom3(holder.getPosition(), item);
                    }
                }
            });
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }
}
